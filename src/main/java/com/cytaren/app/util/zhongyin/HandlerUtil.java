/*
 * Declares an empty HandlerUtil class in this package.
 */
package com.cytaren.app.util.zhongyin;

public class HandlerUtil {
}
