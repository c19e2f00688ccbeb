/*
 * Shows the user's number from the "edit" extra after a fixed label and offers a button that opens
 * the screen for changing it; the back icon closes the screen.
 */
package com.sybeto.yidingdong.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.yidingdong.R;
import com.yl.filemodule.utils.StatusBarUtil;

public class EditYidingdongNumberActivity extends AppCompatActivity
{
    private ImageView backText;
    private TextView yidingdong_name;
    private String param;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.BLACK);
        setContentView(R.layout.acticity_edit_yidingdong_number);
        backText = (ImageView)findViewById(R.id.nav);
        yidingdong_name = findViewById(R.id.yidingdong_name);
        Intent intent = getIntent();
        if (intent != null)
        {
            param = intent.getStringExtra("edit");
        }
        // With no "edit" extra, string concatenation prints "null" after the label.
        yidingdong_name.setText("叮咚号："+param);
        findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opened with plain startActivity and no extras, so nothing is passed in and no
                // result comes back here.
                Intent intent = new Intent(EditYidingdongNumberActivity.this, ModifyYidingdongNumberPasswordActivity.class);
                startActivity(intent);
            }
        });
    }
}
