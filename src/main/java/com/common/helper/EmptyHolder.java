/*
 * Declares an empty final class with no members or behavior.
 */
package com.common.helper;

public final class EmptyHolder {
}
