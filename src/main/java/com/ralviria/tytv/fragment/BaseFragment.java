/*
 * Empty support-library Fragment subclass that AlbumListFragment extends as its base.
 */
package com.ralviria.tytv.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
