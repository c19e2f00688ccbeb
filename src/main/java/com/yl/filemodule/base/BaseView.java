/*
 * Empty marker for views, parameterised by their presenter type.
 */
package com.yl.filemodule.base;

public interface BaseView<T> {
}
