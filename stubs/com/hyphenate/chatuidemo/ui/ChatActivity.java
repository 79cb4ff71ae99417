// Stand-in for the maker's copy of the Easemob chat demo (com.hyphenate.chatuidemo): a plain chat screen for the account in extra "userId" (title: extra "name", else the account); sent messages are kept in memory on this device.
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatActivity extends Activity {
    /**
     * Messages live only in this static map while the process runs and are never sent to anyone,
     * unlike the demo's chat screen, which sends them through the chat SDK.
     */
    private static final Map<String, ArrayList<String>> CONVERSATIONS = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("userId");
        String name = getIntent().getStringExtra("name");
        ArrayList<String> messages = CONVERSATIONS.get(userId);
        if (messages == null) {
            messages = new ArrayList<>();
            CONVERSATIONS.put(userId, messages);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(name) ? userId : name);
        title.setPadding(32, 32, 32, 32);
        root.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout inputRow = new LinearLayout(this);
        final EditText input = new EditText(this);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!text.isEmpty()) {
                    adapter.add(text);
                    input.setText("");
                }
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);
        setContentView(root);
    }
}
