/*
 * Empty subclass that only inherits the loading-dialog handling of BaseFragmet.
 */
package com.evlevan.shoutibao.fragment;

public class IndexFragment extends BaseFragmet {
}
