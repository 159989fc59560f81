// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner), which no registry serves: makes one holder per page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
