package com.zaldelia.utils.ende;

/**
 * The cipher a request is sealed with: the javax.crypto transformation (such as
 * "AES/ECB/PKCS5Padding"), the key algorithm (such as "AES") and the key text.
 */
public class EnDeParams {
    private final String transformation;
    private final String algorithm;
    private final String key;

    /**
     * Stores the three values as given, without checks. None of them can change after
     * construction.
     */
    public EnDeParams(String transformation, String algorithm, String key) {
        this.transformation = transformation;
        this.algorithm = algorithm;
        this.key = key;
    }

    public String getTransformation() {
        return transformation;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getKey() {
        return key;
    }
}
