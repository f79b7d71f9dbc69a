/*
 * Plain data holder for a version number and a file name.
 */
package com.zaldelia.ixtafen.draw.puzzle.model;

public class ConfigVersion {
    public int gameArgVersion;
    public String fileName;
}
