/*
 * Reuses the header behavior with load-more texts for the idle, past-the-limit and loading states.
 */
package com.vellatra.credit.widget.container;

/**
 * SpringView 底部基类：文字随拖动状态变化
 */
public abstract class BaseFooter extends BaseHeader {
    protected BaseFooter() {
        super("上拉加载更多", "释放加载", "正在加载");
    }
}
