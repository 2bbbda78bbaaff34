// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (not served by any registry):
// an item that tells BaseMultiItemQuickAdapter which of its item types it is.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
