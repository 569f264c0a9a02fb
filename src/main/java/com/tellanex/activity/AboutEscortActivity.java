/*
 * An activity that adds nothing of its own and behaves exactly as BaseActivity.
 */
package com.tellanex.activity;

public class AboutEscortActivity extends BaseActivity {



}
