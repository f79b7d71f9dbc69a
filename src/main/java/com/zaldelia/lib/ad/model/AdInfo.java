/*
 * Serializable holder of ad fields; page, adId and label start empty, while type and name start
 * null.
 */
package com.zaldelia.lib.ad.model;

import java.io.Serializable;

public class AdInfo implements Serializable {

    public String page = "";
    public String type;

    public String adId = "";

    public String name;

    public String label = "";
}
