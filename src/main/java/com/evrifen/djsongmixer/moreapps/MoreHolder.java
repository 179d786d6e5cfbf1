package com.evrifen.djsongmixer.moreapps;

/**
 * One entry of Apis.apps_list.
 */
public class MoreHolder {
}
