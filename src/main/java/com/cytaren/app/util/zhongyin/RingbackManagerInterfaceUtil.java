/*
 * Declares an empty RingbackManagerInterfaceUtil class in this package.
 */
package com.cytaren.app.util.zhongyin;

public class RingbackManagerInterfaceUtil {
}
