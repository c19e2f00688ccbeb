/*
 * Lets a fragment read the model it shows from its host.
 */
package com.yl.filemodule;

/**
 * 持有模型对象的接口
 */
interface DataSourceInterface<T> {
    T getModel();
}
