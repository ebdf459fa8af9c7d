/*
 * Four setup hooks that implementing views expect to run in declared order, since each reads
 * fields set by an earlier one.
 */
package com.car.slave.utils.structure;

public interface IInitializeStep {
    /**
     * 用来初始化数据
     */
    public void initData();

    /**
     * 用来加载自定义View<br/>
     * 加载布局文件并从其中获取控件
     */
    public void initView();

    /**
     * 用来设置Adapter等数据
     */
    public void initViewData();

    /**
     * 用来设置View的各种Listener
     */
    public void initViewListener();
}
