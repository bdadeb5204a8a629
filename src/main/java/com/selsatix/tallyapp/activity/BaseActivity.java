/*
 * Base activity that registers each created instance with the shared ActivityManagerUtils list,
 * after the framework's own onCreate has run.
 */
package com.selsatix.tallyapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selsatix.tallyapp.toolUtils.ActivityManagerUtils;

/**
 * 所有Activity的基类  保存每一个创建的Activity
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入 当前创建的Activity
        ActivityManagerUtils.getActivityManagerUtils().addActivity(this);
    }

}
