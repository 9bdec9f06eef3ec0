/*
 * Reuses AttentionFindFragment unchanged, passing mode through as its type.
 */
package com.dorvavan.common.module.fragment;

public class ALLFindFragment extends AttentionFindFragment{

    public ALLFindFragment() {
    }

    public ALLFindFragment(int mode) {
        super(mode);
    }

}
