/*
 * Runs the screen for one conversation: onCreate recovers ConversationArgs from the intent or the
 * saved state, makes sure a MemberInfoEntry row exists for the partner, and starts a
 * ConversationLoadTask. Sending serializes a SendMsgRequest to JSON and posts it through
 * ApiClient. On success the returned message is stored, appended to the adapter, and the partner's
 * last conversation date is stamped. Blocking and unblocking start from a confirmation dialog; the
 * stored flag, menu icon, banner and compose controls are switched in onMemberApiSuccess when it
 * reports a successful BLOCK or UNBLOCK action. While resumed, a local broadcast receiver routes
 * synced messages either into this thread or into notifications.
 */
package com.fm.android.pm;

import org.apache.commons.lang3.StringUtils;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.member.PurchaseActivity;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.net.ApiClient;
import com.fm.android.service.SyncService.Receiver;
import com.fm.service.MemberAPIResponse;
import com.fm.service.pm.SendMsgRequest;
import com.fm.service.pm.SendMsgResponse;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the message thread with one member, sends new messages to the server and lets the user
 * block or unblock that member. The member id comes from ConversationArgs.memberId.
 */
public class ConversationActivity extends OrmLiteActivity {

    // store reference to the action bar menu so we can set states
    Menu menu;

    /**
     * Holds the message rows of the thread, bound to adapter in onCreate.
     */
    ListView memberList;

    TextView messageInput;
    ImageButton sendButton;

    ProgressBar progressBar;
    View sendLayout;
    ArrayAdapter<PersonalMessageEntry> adapter;

    /**
     * Set in onCreate from the intent extra, falling back to the saved instance state; its
     * memberId keys the send request, the read-time update, the sync filter and the block calls.
     */
    ConversationArgs params;

    /**
     * Partner row loaded in onCreate; its in-memory blocked flag decides which confirmation dialog
     * opens and which menu icon shows.
     */
    MemberInfoEntry member;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same class-name key that onCreate reads back when the intent carries no
        // extra.
        outState.putSerializable(ConversationArgs.class.getName(), params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();

        // The intent extra wins; the saved bundle is consulted only when the extra is absent.
        params = (ConversationArgs) getIntent().getSerializableExtra(ConversationArgs.class.getName());
        if (params == null && savedInstanceState != null) {
            params = (ConversationArgs) savedInstanceState.get(ConversationArgs.class.getName());
        }

        Log.d("ConvActivity", String.format("param.memberId=[%s]", params.memberId));
        setContentView(R.layout.conversation);

        memberList = (ListView) findViewById(R.id.memberList);
        messageInput = (TextView) findViewById(R.id.txtMsgContent);
        sendButton = (ImageButton) findViewById(R.id.btnSend);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        sendLayout = (View) findViewById(R.id.lytSend);

        // load or create the member record and reload it from the database
        member = new MemberInfoEntry(params.memberId);
        // createIfNotExists returns the stored row when one has this id and inserts the new one
        // otherwise; refresh then loads all its columns, since the constructed object holds only
        // the id.
        member = memberInfoDao.createIfNotExists(member);
        memberInfoDao.refresh(member);
        member.setContact(true);
        // The first visit stamps a last conversation date; later visits keep the stored one.
        if (member.getLastConvDate() == null) {
            member.setLastConvDate(new Date());
        }

        // Persists the contact flag and the date before the list is built.
        memberInfoDao.update(member);

        // disable composing if this member is blocked
        setComposeDisabled(member.isBlocked());

        // Starts with an empty list; handleSendResponse appends each sent message to it.
        adapter = new PersonalMessageAdapter(this, R.layout.conversation_item, new ArrayList<PersonalMessageEntry>());
        memberList.setAdapter(adapter);

        progressBar.setProgress(0);
        bindSendClick(sendButton);

        // Titles with the nickname when it has any non-whitespace character, otherwise with the
        // member id, so a blank nickname gives the id.
        if (StringUtils.isNotBlank(member.getNickname()))
            setTitle(getString(R.string.conversation_with, member.getNickname()));
        else
            setTitle(getString(R.string.conversation_with, params.memberId));

        // The thumbnail becomes the action bar icon only when present; otherwise the default icon
        // stays.
        if (member.getPhotoTb() != null) {
            actionBar.setIcon(BitmapUtils.createDrawable(getResources(), member.getPhotoTb()));
        }

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text counted in code points: "  hi " gives 2 and enables sending, "   "
                // gives 0 and disables it, and an emoji stored as two chars counts as one.
                String str = s.toString().trim();
                int strCnt = str.codePointCount(0, str.length());
                if (strCnt > 0) {
                    // Both the clickable state and the icon follow the text, since
                    // setSendButtonEnabled changes only the drawable.
                    sendButton.setEnabled(true);
                    setSendButtonEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                    setSendButtonEnabled(false);
                }
            }
        });

        new ConversationLoadTask(this).execute(new Object());
    }

    /**
     * Wires the send flow: check the text, lock the controls, post the JSON request, and unlock on
     * each failure path; on success the unlock is left to handleSendResponse and the text watcher.
     */
    private void bindSendClick(View btnSend) {
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Newlines are removed only for this check, so text made only of newlines and
                // spaces is refused, while the content sent keeps its line breaks.
                if (!StringUtils.isBlank(messageInput.getText().toString().replaceAll("\n", ""))) {
                    // Locks input and button so the text cannot be edited or sent again while the
                    // request is pending.
                    disableSending();

                    SendMsgRequest reqPm = new SendMsgRequest();
                    reqPm.setMemberId(params.memberId);
                    reqPm.setContent(messageInput.getText().toString());

                    ApiClient client = ApiClient.getDefaultInstance();
                    ByteArrayEntity content = null;
                    try {
                        // The request goes out as UTF-8 JSON bytes, matching the content type
                        // passed to asyncPost.
                        byte[] serializedPm = GSON.toJson(reqPm).toString().getBytes("UTF-8");
                        content = new ByteArrayEntity(serializedPm);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    client.asyncPost(ConversationActivity.this, "json/pm/SendService", content,
                            "application/json;charset=UTF-8", new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(String result) {
                                    // The success flag of the parsed SendMsgResponse, not the HTTP
                                    // status, picks the branch.
                                    SendMsgResponse resPm = GSON.fromJson(result, SendMsgResponse.class);
                                    if (resPm.isSuccess()) {
                                        handleSendResponse(resPm);
                                    } else {
                                        // The message is the localized text with the return code,
                                        // followed by one line per server error; a response with
                                        // two errors gives three lines.
                                        String errorMsg = ConversationActivity.this.getString(
                                                R.string.error_fail_to_send_pm_with_reason, resPm.getRtnCode());
                                        if (resPm.getErrors() != null) {
                                            for (String error : resPm.getErrors())
                                                errorMsg += "\n" + error;
                                        }

                                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                        // Controls are unlocked and the text is left in place, so
                                        // the user can retry, before any purchase screen opens.
                                        enableSending();

                                        // send the user to the purchase screen for these return codes
                                        if (resPm.getRtnCode() == -60 || resPm.getRtnCode() == -61) {
                                            ConversationActivity.this.startActivity(new Intent(getActivity(),
                                                    PurchaseActivity.class));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable e,
                                        String errorResponse) {
                                    // A zero status comes with no HTTP reply and is shown as
                                    // unreachable; any other status is reported as a server error.
                                    if (statusCode == 0) {
                                        Toast.makeText(getApplicationContext(), "Server Unreachable" + statusCode,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Server error", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    // Both branches unlock the controls so the user can retry.
                                    enableSending();
                                }
                            });
                }
            }
        });

    }

    /**
     * Called only for successful replies; stores the returned message and resets the input. When
     * the reply carries no message data, only the input reset runs.
     */
    protected void handleSendResponse(SendMsgResponse resPm) {
        if (resPm.getPersonalMessageData() != null) {
            PersonalMessageEntry pm = new PersonalMessageEntry(resPm.getPersonalMessageData());
            // the time should be marked read just now for this message
            pm.setReadTime(new Date());

            // createOrUpdate keeps a single row if the message id already exists, and refresh
            // reloads it so the adapter holds the stored state.
            personalMessageDao.createOrUpdate(pm);
            personalMessageDao.refresh(pm);
            adapter.add(pm);

            // load the related members of the saved message
            pm.getMember();
            pm.getUser();
            memberInfoDao.refresh(pm.getUser());

            // Redraws only after the member lookups and the refresh above.
            adapter.notifyDataSetChanged();

            // marks the time of last conversation
            MemberInfoEntry partner = member;
            // Refreshing before update makes the write carry the newest stored columns plus the
            // new date, rather than fields last loaded in onCreate, because update writes every
            // column of the object.
            memberInfoDao.refresh(partner);
            partner.setLastConvDate(new Date());
            memberInfoDao.update(partner);
        }
        messageInput.setEnabled(true);
        // Clearing the text fires the text watcher with empty input, which keeps the send button
        // disabled with its disabled icon until new text is typed.
        messageInput.setText(null);
        messageInput.postInvalidate();
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.conversation_menu, menu);
        // Kept so updateBlockState can reach the block item; updateBlockState dereferences it, so
        // it works only after this method has run.
        this.menu = menu;
        // show the current block state in the menu
        updateBlockState(member.isBlocked());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_block:
                // Pop a confirmation dialog for the user
                if (!member.isBlocked()) {
                    // Each builder is made once and reused; each show() creates a fresh dialog
                    // from the same builder.
                    if (blockDialog == null)
                        blockDialog = createBlockDialog();
                    blockDialog.show();
                } else {
                    if (unblockDialog == null)
                        unblockDialog = createUnblockDialog();
                    unblockDialog.show();
                }
                // The block item is always consumed here; other items fall to the superclass.
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onMemberApiSuccess(MemberAPIResponse response) {
        super.onMemberApiSuccess(response);
        // Only successful responses change state; a failed one leaves the flag, menu and controls
        // as they were and shows the message mapped from its return code.
        if (response.isSuccess()) {
            switch (response.getAction()) {
                // A true argument to setComposeDisabled locks the input. The local row is updated
                // only after the server confirms.
                case BLOCK:
                    updateBlockState(true);
                    setComposeDisabled(true);
                    member.setBlocked(true);
                    memberInfoDao.update(member);
                    break;
                case UNBLOCK:
                    updateBlockState(false);
                    setComposeDisabled(false);
                    member.setBlocked(false);
                    memberInfoDao.update(member);
                    break;
                default:
                    break;
            }
        } else {
            showAlertResource(ErrorAwareResponseHandler.getErrorStringRes(response.getRtnCode()));
        }
    }

    /**
     * The argument means blocked: true sets the highlighted block icon and shows the
     * txt_member_blocked banner, while false restores the plain icon and hides the banner.
     */
    void updateBlockState(boolean enabled) {
        menu.findItem(R.id.action_block).setIcon(
                enabled ? R.drawable.ic_block_enabled : R.drawable.ic_block);
        if (enabled) {
            showViews(new View[] {
                findViewById(R.id.txt_member_blocked)
            });
        } else {
            hideViews(new View[] {
                findViewById(R.id.txt_member_blocked)
            });
        }
    }

    /**
     * Turns off input, clickability and icon together; enableSending turns all three back on.
     */
    void disableSending() {
        messageInput.setEnabled(false);
        sendButton.setEnabled(false);
        setSendButtonEnabled(false);
    }

    void enableSending() {
        messageInput.setEnabled(true);
        setSendButtonEnabled(true);
        sendButton.setEnabled(true);
    }

    /**
     * Changes only the icon drawable, never whether the button accepts clicks, so callers pair it
     * with setEnabled.
     */
    void setSendButtonEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setImageResource(R.drawable.ic_6_social_send_now_enabled);
        } else {
            sendButton.setImageResource(R.drawable.ic_6_social_send_now);
        }
    }

    // a true argument (member blocked) disables the message input and the send button
    void setComposeDisabled(boolean disabled) {
        // Unblocking, with false, re-enables the input and button but leaves the icon as it was,
        // so the icon follows the next text change.
        messageInput.setEnabled(!disabled);
        sendButton.setEnabled(!disabled);
        if (disabled) {
            setSendButtonEnabled(false);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it receives sync broadcasts only
     * while this screen is in front.
     */
    private BroadcastReceiver syncReceiver = new Receiver() {

        @Override
        public void onListsReceived(List<PersonalMessageEntry> newPmdList, List<FriendInvitationEntry> newInbox) {
            Log.d("ConvActivity", String.format("newPmdListSize =[%d]", newPmdList.size()));
            List<PersonalMessageEntry> newPmds = new ArrayList();
            List<PersonalMessageEntry> notifyPms = new ArrayList();
            // messages of this conversation are shown here, messages from others are notified
            for (PersonalMessageEntry pm : newPmdList) {
                // Each message lands in at most one list: one whose member is this partner joins
                // the thread whatever its sender, and one from another thread is notified unless
                // its sender id equals ImageCache's member id.
                if (pm.getMember().getId() == params.memberId) {
                    newPmds.add(pm);
                } else if (pm.getSender().getId() != ImageCache.getInstance().getMemberId()) {
                    notifyPms.add(pm);
                }
            }

            // This thread's new messages go to ReceiveNewMessagesTask in one batch; no task starts
            // when the sync brought none for this partner.
            if (newPmds.size() > 0) {
                new ReceiveNewMessagesTask(ConversationActivity.this).execute(new List[] {
                    newPmds
                });
            }

            for (PersonalMessageEntry pm : notifyPms) {
                // One notification per message from another thread, using that thread's member id,
                // its nickname and the message content.
                globalState.showMessageNotification(getActivity(), 1L, pm.getMember().getId(), pm.getMemberNickName(),
                        pm.getContent());
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause; the action string must match the one the sync
        // service broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                syncReceiver,
                new IntentFilter("SyncServiceBroadcast"));

        // no reply bar for member 1000001
        if (member != null && member.getId() != null && member.getId() == 1000001) {
            hideViews(new View[] {
                sendLayout
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
    }

    public void markMessagesRead() throws SQLException {
        Date time_now = new Date();
        // Stamps one shared time on each message of this thread whose readTime is still null, in a
        // single UPDATE; rows already read keep their time.
        UpdateBuilder<PersonalMessageEntry, Long> updateBuilder = personalMessageDao.updateBuilder();
        // set the column that changed, set the new value for the column
        updateBuilder.updateColumnValue("readTime", time_now);
        updateBuilder.where().isNull("readTime").and().eq("member_id", params.memberId);

        // update() runs the statement and returns the affected row count: three unread rows give
        // 3, and a second call right after gives 0.
        Log.d("ConvActivity", String.format("%d mesasge have readTime updated", updateBuilder.update()));
    }

    /**
     * Built lazily by onOptionsItemSelected and kept for reuse.
     */
    AlertDialog.Builder unblockDialog, blockDialog;

    /**
     * Confirming calls setMemberBlocked with true for this partner; the local flag is not touched
     * here, since onMemberApiSuccess switches it on a successful BLOCK response.
     */
    public AlertDialog.Builder createBlockDialog() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
        confirmDialog.setTitle(R.string.confirm_block_member)
                .setMessage(R.string.confirm_block_member_1)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setMemberBlocked(params.memberId, true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }

                }).setCancelable(true).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        // Returns true for every key, so the dialog's own key handling never runs;
                        // back is the only key that acts, dismissing the dialog.
                        return true;
                    }
                });
        return confirmDialog;
    }

    /**
     * Same shape as createBlockDialog, with the unblock texts and false passed to
     * setMemberBlocked; the local state changes in onMemberApiSuccess on a successful UNBLOCK
     * response.
     */
    public AlertDialog.Builder createUnblockDialog() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
        confirmDialog.setTitle(R.string.confirm_unblock_member)
                .setMessage(R.string.confirm_unblock_member_1)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setMemberBlocked(params.memberId, false);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }

                }).setCancelable(true).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        // As in createBlockDialog, every key is consumed and only back dismisses.
                        return true;
                    }
                });
        return confirmDialog;
    }
}
