/*
 * Shows a login form for an account reached by cloud ID, prefilled from a "member" extra when
 * AccountChooser opens it in edit mode. The SSL toggle's listener keeps ssl_only current and
 * switches the port hint between 8001 and 8000 while the port field is empty. The login menu
 * action checks the inputs, then builds a Member of the Velveza type with the password encoded by
 * Des3, and passes it to HelperLoginFromLibrary.
 */
package com.velveza.aidata.phone.activity.login;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import as.arc.tools.des3.Des3;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.login.params.ParamAiDataLogin;
import com.velveza.aidata.phone.utility.helper.HelperLoginFromLibrary;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;

// login by velveza cloud id
public class LoginByCloudIdActivity extends BaseActivity {
    private EditText mEdtId;
    private EditText mEdtUserAcct;
    private EditText mEdtPw;
    private EditText mEdtDescri;
    private EditText mEdtPort;
    private ToggleButton mEnableAutoSignin;
    private ToggleButton mEnableSSL;
    private Member mMember;

    /**
     * Creates the Des3 secret key, then decodes the stored password; if decoding throws, the input
     * is returned unchanged.
     */
    public String DECODE_PW(String mString) {
        Des3.createSecretKey();
        try {
            mString = Des3.decode(mString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mString;
    }

    /**
     * Encodes the typed password for storage on the member; if encoding throws, the plain input is
     * returned unchanged.
     */
    public String ENCODE_PW(String mString) {
        try {
            mString = Des3.encode(mString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mString;
    }

    /**
     * Mirrors the SSL toggle and is read by actLibraryLogin to set the member's SSLOnly flag to
     * "true" or "false".
     */
    boolean ssl_only = false;
    CompoundButton.OnCheckedChangeListener checkedChangedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ssl_only = isChecked;
            // The hint only changes while the port field is empty, because actLibraryLogin uses
            // the hint as the port in that case.
            if (mEdtPort.getText().toString().equalsIgnoreCase("")) {
                if (isChecked) {
                    mEdtPort.setHint("8001");
                } else {
                    mEdtPort.setHint("8000");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_cloud_id);

        // The extra is present when AccountChooser starts this screen in edit mode; otherwise the
        // form starts empty.
        if (getIntent().getSerializableExtra("member") != null) {
            mMember = (Member) getIntent().getSerializableExtra("member");
        } else
            mMember = null;

        setView();
    }

    protected void setView() {
        mEdtId = (EditText) findViewById(R.id.edt_cloud_id);
        mEdtUserAcct = (EditText) findViewById(R.id.edt_username);
        mEdtPw = (EditText) findViewById(R.id.edt_password);
        mEdtDescri = (EditText) findViewById(R.id.edt_description);
        mEdtPort = (EditText) findViewById(R.id.edt_port);
        mEnableAutoSignin = (ToggleButton) findViewById(R.id.auto_toggle);
        mEnableSSL = (ToggleButton) findViewById(R.id.ssl_toggle);
        mEnableSSL.setOnCheckedChangeListener(checkedChangedListener);

        // fill in the fields from an existing member
        if (mMember != null) {
            // A loopback host marks an account saved by cloud ID, so the cloud ID is shown instead
            // of the host.
            if (mMember.getHost().contains("127.0.0.1")) // cloud id
            {
                mEdtId.setText(mMember.getCloudId());
            } else {
                mEdtId.setText(mMember.getHost());
            }
            mEdtUserAcct.setText(mMember.getAcct());
            mEdtPw.setText(DECODE_PW(mMember.getPw()));
            mEdtDescri.setText(mMember.getDescription());
            mEdtPort.setText(String.valueOf(mMember.getPort()));
            mEnableSSL.setChecked(mMember.getSSLOnly().equalsIgnoreCase("true"));
            mEnableAutoSignin.setChecked(mMember.getAutoSignin().equalsIgnoreCase("true"));
            // Assigned directly because setChecked calls the listener only when the state changes,
            // so ssl_only could otherwise stay stale.
            ssl_only = mEnableSSL.isChecked();
        }

    }

    private void actLogin() {
        String id = mEdtId.getText().toString();
        String acct = mEdtUserAcct.getText().toString();
        String pw = mEdtPw.getText().toString();

        acct = acct.toLowerCase();

        // Only validates the inputs; actLibraryLogin reads the fields again itself.
        if (chkInput(id, acct, pw))
            actLibraryLogin();
        else
            Toast.makeText(this, getString(R.string.msg_login_input_error), Toast.LENGTH_LONG).show();
    }

    private void actLibraryLogin() {
        String[] ipArray = {};
        Member member = new Member(EnumMember.Type.Velveza);

        // The ID field goes into both the host and the user name, lowercased.
        member.setHost(mEdtId.getText().toString().toLowerCase());
        member.setAcct(mEdtUserAcct.getText().toString().toLowerCase());
        member.setPw(ENCODE_PW(mEdtPw.getText().toString()));

        // An empty port field falls back to the hint. Example: SSL on with no port typed stores
        // "8001".
        member.setPort(mEdtPort.getText().toString().equalsIgnoreCase("") ? mEdtPort.getHint().toString() : mEdtPort.getText().toString());

        member.setShowPort(mEdtPort.getText().toString().equalsIgnoreCase("") ? mEdtPort.getHint().toString() : mEdtPort.getText().toString());
        member.setDescription(mEdtDescri.getText().toString().trim());
        member.setUserName(mEdtId.getText().toString().toLowerCase());
        member.setSSLOnly(ssl_only ? "true" : "false");
        member.setAutoSignin(mEnableAutoSignin.isChecked() ? "true" : "false");
        member.setIpArray(LoginTool.convertArrayToString(ipArray));
        member.setLoginType(getLoginType().name());
        HelperLoginFromLibrary helperLoginFromLibrary = new HelperLoginFromLibrary();
        helperLoginFromLibrary.initLibraryLogin(this, member);
    }

    /**
     * Requires a non-blank ID and account and a non-empty password; the password isn't trimmed, so
     * spaces alone pass. The trimmed ID must also give at most 2 parts from countSplitIdPart.
     */
    protected boolean chkInput(String id, String username, String password) {
        return !id.trim().equals("") && !username.trim().equals("") && !password.equals("")
                && ParamAiDataLogin.countSplitIdPart(id.trim()) <= 2;
    }

    /**
     * Protected, and its name() is stored on the member as the login type.
     */
    protected Server.LOGINTYPE getLoginType() {
        return Server.LOGINTYPE.CLOUD;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.action_menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the login menu item starts a login; the home button closes the form without
            // saving.
            case R.id.action_login:
                actLogin();
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
