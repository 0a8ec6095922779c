/*
 * Lists the saved accounts for one server host and lets the user either open an account for
 * editing or sign in with it. The starting intent supplies the host ID, name, description and edit
 * flag, and onCreate reads them, loads the matching Member rows from DBMember and hands that list
 * to AccountAdapter. Tapping a row in edit mode opens the cloud-ID or host-IP login form for that
 * member and closes this screen. Outside edit mode it records the member as selected on the
 * application and starts HelperLogin. In edit mode each row also shows a delete icon; after a
 * confirmed delete the list reloads, and the screen closes once it is empty.
 */
package com.velveza.aidata.phone.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.login.params.ParamAiDataLogin;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.helper.db.DBMember;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because getView inflates rows with a null parent.
 */
@SuppressLint("InflateParams")
public class AccountChooser extends Activity {
    /**
     * Extra keys; only the host ID, description, name and edit-mode keys are read in this class.
     */
    public static String SERVER_HOST_ID = "server_host_id";
    public static String SERVER_DESCRIPTION = "server_description";
    public static String SERVER_NAME = "server_name";
    public static String SERVER_EDIT_MODE = "server_edit_mode";
    public static String SERVER_PRE_MEMBER = "server_pre_member";
    public static String SERVER_FOLDER_PATH = "server_folder_path";
    public static String SERVER_CURRENT_MEMBER = "server_current_member";
    /**
     * Set to true in init each time this screen is created; nothing in this class sets it back to
     * false.
     */
    public static boolean SERVER_MULTIPLE_ACCOUNT = false;
    private static final String TAG = AccountChooser.class.getName();
    private HelperLogin mLogin;
    private ListView mListView;
    private ArrayList<Member> mAccountServerList;
    private TextView mTitle;
    private String mServerName, mHostId, mDescription;

    private DBMember _dbMember;
    private boolean isEditMode = false;
    private AccountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_account_list);
        // Order matters: init builds the adapter, findViews looks up the views, and setViews needs
        // both.
        init();
        findViews();
        setViews();
    }

    private void init() {
        // The starting intent must carry extras, or getExtras() returns null here; a missing edit
        // flag reads as false.
        mHostId = getIntent().getExtras().getString(SERVER_HOST_ID);
        mDescription = getIntent().getExtras().getString(SERVER_DESCRIPTION);
        mServerName = getIntent().getExtras().getString(SERVER_NAME);
        isEditMode = getIntent().getExtras().getBoolean(SERVER_EDIT_MODE);
        _dbMember = new DBMember(this);
        mAccountServerList = new ArrayList<Member>();
        mAccountServerList = _dbMember.getMemberAccounts(mHostId);

        adapter = new AccountAdapter(mAccountServerList);
        SERVER_MULTIPLE_ACCOUNT = true;
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.listview_account);
        mTitle = (TextView) findViewById(R.id.server_accounts);
    }

    private void setViews() {
        mTitle.setText(mServerName);
        mListView.setAdapter(adapter);
    }

    /**
     * Keeps its own list reference; a delete replaces that reference with a fresh query, while
     * mAccountServerList keeps the old one.
     */
    private class AccountAdapter extends BaseAdapter {
        private ArrayList<Member> list;
        private LayoutInflater mLayoutInflater;

        private AccountAdapter(ArrayList<Member> list) {
            this.list = list;
            mLayoutInflater = LayoutInflater.from(AccountChooser.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            class ItemHolder {
                TextView mAccount;
                ImageView mDelete;
            }
            final Member member = list.get(position);
            ItemHolder holder;

            // Reuses recycled rows through the ItemHolder stored as the view tag, so findViewById
            // runs only for newly inflated rows.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_account, null);
                holder = new ItemHolder();
                holder.mAccount = (TextView) convertView.findViewById(R.id.text_account);
                holder.mDelete = (ImageView) convertView.findViewById(R.id.icon_delete);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.mAccount.setText(member.getAcct());
            holder.mDelete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);


            // Listeners are set again on every bind because each one captures the member for the
            // current position, and a recycled row may hold a different member.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The description passed in by the caller is copied onto the member before
                    // either branch uses it.
                    member.setDescription(mDescription);
                    if (isEditMode) {
                        Intent intent;
                        if (member.getHost().contains(".") && !member.getHost().contains("127.0.0.1"))
                            intent = new Intent(AccountChooser.this, LoginByHostIpActivity.class);
                        else
                            intent = new Intent(AccountChooser.this, LoginByCloudIdActivity.class);
                        intent.putExtra("anywhere_door", EnumAct.CloudFromVelveza.getValue());
                        // The receiving form reads this back with getSerializableExtra("member").
                        intent.putExtra("member", member);
                        AiDataApp.removeAllCloudActivity();
                        startActivity(intent);
                        finish();
                    } else {
                        AiDataApp mApp = (AiDataApp) getApplication();
                        // The selected ID is stored on the application before the login helper
                        // starts.
                        mApp.setSelectedMemberId(member.getId());
                        mLogin = new HelperLogin(AccountChooser.this);
                        mLogin.init_loginExistedServer(member);
                    }
                }
            });
            holder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelperDialog dialog = new HelperDialog(AccountChooser.this, "", getString(R.string.REMOVE_ACCOUNT));
                    dialog.setPositive(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes by row ID and then requeries using the member's host
                                    // ID, so the adapter reflects the database rather than editing
                                    // the list in place.
                                    _dbMember.remove(member.getId().longValue());
                                    list = _dbMember.getMemberAccounts(member
                                            .getHostId());
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                    // An empty list closes the screen.
                                    if (list.size() == 0) {
                                        finish();
                                    }
                                }
                            })
                            .setNegative(getString(R.string.cancel), HelperDialog.doNothing());
                    dialog.getDialog().show();
                }
            });
            return convertView;
        }
    }


    /**
     * Sends a logout request for the given session ID to the member's host at
     * /portal/apis/login.cgi. It uses a GET, or the HTTPS call when the member's SSLOnly value is
     * "true".
     */
    protected class sign_out extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog dialog;
        WebTools mWeb = new WebTools(AccountChooser.this);
        String sid;
        Member member;

        public sign_out(Member member, String sid) {
            this.sid = sid;
            this.member = member;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays empty when there is no response, so the JSONObject constructor throws and the
            // catch only prints the trace.
            String jsonString = "";

            mWeb.setUrl(HelperLogin.getHost(member), "/portal/apis/login.cgi");

            if (!member.getSSLOnly().equalsIgnoreCase("true"))
                mWeb.actGet(ParamAiDataLogin.getAiCloudLogoutParam(sid));
            else
                mWeb.actHttps("", ParamAiDataLogin.getAiCloudLogoutParam(sid));

            if (mWeb.getResponse() != null) {
                jsonString = mWeb.getResponse().replace("\n", "");
            }

            try {
                JSONObject json = new JSONObject(jsonString);
                json.getString("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The task reports true whether or not the response parsed.
            return true;
        }
    }
}
