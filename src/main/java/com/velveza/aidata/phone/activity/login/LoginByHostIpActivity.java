package com.velveza.aidata.phone.activity.login;

import android.widget.EditText;
import android.widget.ToggleButton;

import com.velveza.aidata.phone.R;
import com.velveza.library.login.Server;

// login by host name or IP address: the cloud ID form with a host in the first field, filled in when
// the NAS was found on the LAN (extras cloud_ip "ip:port", enableHttp, enableHttps, portHttp, portHttps)
public class LoginByHostIpActivity extends LoginByCloudIdActivity {

    @Override
    protected void setView() {
        super.setView();
        EditText host = (EditText) findViewById(R.id.edt_cloud_id);
        host.setHint(R.string.hint_host_ip);
        String cloudIp = getIntent().getStringExtra("cloud_ip");
        if (cloudIp != null) {
            boolean https = "0".equals(getIntent().getStringExtra("enableHttp"))
                    && "1".equals(getIntent().getStringExtra("enableHttps"));
            String port = getIntent().getStringExtra(https ? "portHttps" : "portHttp");
            if (port == null || port.equals("null")) {
                port = cloudIp.substring(cloudIp.lastIndexOf(':') + 1);
            }
            host.setText(cloudIp.substring(0, cloudIp.lastIndexOf(':')));
            ((EditText) findViewById(R.id.edt_port)).setText(port);
            ((ToggleButton) findViewById(R.id.ssl_toggle)).setChecked(https);
        }
    }

    @Override
    protected boolean chkInput(String host, String username, String password) {
        return !host.trim().equals("") && !username.trim().equals("") && !password.equals("");
    }

    @Override
    protected Server.LOGINTYPE getLoginType() {
        return Server.LOGINTYPE.HOSTIP;
    }
}
