// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner), which no registry serves: page tap callback.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
