package com.pribetra.plugin.b;

/**
 * 所有步骤都取不到设备标识时抛出
 */
public class a extends Exception {
}
