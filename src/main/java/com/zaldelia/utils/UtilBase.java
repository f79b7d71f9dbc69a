package com.zaldelia.utils;

/**
 * 工具类基类
 *
 */

public abstract class UtilBase {
}
