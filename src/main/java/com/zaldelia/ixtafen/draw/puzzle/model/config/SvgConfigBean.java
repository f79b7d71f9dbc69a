/*
 * Plain data holder for a version number and a list of image configurations.
 */
package com.zaldelia.ixtafen.draw.puzzle.model.config;

import java.util.List;

public class SvgConfigBean {
    public int version;
    public List<ImageConfigBean> extras;
}
