package com.obrenor.util;

/**
 * DER编码工具
 */
public class DERUtils {
}
