/*
 * Declares a utility class that has no fields or methods.
 */
package com.obrotia.api.util;

public class FileUtil {
}
