/*
 * Settings screen with rows for clearing files, checking for updates, feedback and about. Clearing
 * shows a loading dialog, then deletes the "qlk_market_2_0" directory from MyApplication.base_file
 * on the shared cache thread pool. The dialog is closed through MyApplication.base_handler
 * afterwards. Update checks go through UmengUpdateAgent, feedback opens FeedbackAgent's screen,
 * and about starts AboutUsActivity.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.activity.AboutUsActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.utils.NetUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingFragment extends BaseFragment {
    /**
     * Checked before each directory entry in removeDir. Once it is false the loop returns.
     * onDestroy sets it to false.
     */
    public boolean isGoOnDeleting = false;
    /**
     * True between starting an update check and its callback. It is cleared right away when there
     * is no network.
     */
    private boolean isDectectingUpdate;
    LinearLayout qlk_id_setting_clear, qlk_id_setting_update, qlk_id_setting_aboutus, qlk_id_setting_feedback;
    TextView setting_version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, R.layout.qlk_l_fragment_setting);
    }

    @Override
    public void initWidget() {
        qlk_id_setting_clear = getViewById(R.id.qlk_id_setting_clear);
        qlk_id_setting_update = getViewById(R.id.qlk_id_setting_update);
        qlk_id_setting_aboutus = getViewById(R.id.qlk_id_setting_aboutus);
        qlk_id_setting_feedback = getViewById(R.id.qlk_id_setting_feedback);
        setting_version = getViewById(R.id.setting_version);
        // The label is the fixed prefix "当前版本V" plus MyApplication.getVersionName().
        setting_version.setText("当前版本V" + MyApplication.getVersionName());
    }

    @Override
    public void listener() {
        qlk_id_setting_clear.setOnClickListener(this);
        qlk_id_setting_update.setOnClickListener(this);
        qlk_id_setting_aboutus.setOnClickListener(this);
        qlk_id_setting_feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qlk_id_setting_clear:
                MyHttpAsyn.showLoadingDialog(getActivity(), "删除中..");
                // The directory is built on the UI thread, but the deletion runs on the pool
                // thread inside removeFileAsyn.
                removeFileAsyn(MyApplication.base_file.createDirInAndroid("qlk_market_2_0", getActivity()));
                break;
            case R.id.qlk_id_setting_update:

                // Blocks overlapping update checks. The flag is cleared in onUpdateReturned, or at
                // once when there is no network.
                if (!isDectectingUpdate) {
                    isDectectingUpdate = true;
                    boolean isConnected = NetUtils.isConnected(getActivity());
                    if (isConnected) {
                        UmengUpdateAgent.forceUpdate(getActivity());
                        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                                // Logs whether the returned status is 1.
                                MyApplication.base_logs.i("System.out", (updateStatus == 1) + "");
                                isDectectingUpdate = false;
                                switch (updateStatus) {
                                    // Only status 1 gets feedback here, a toast saying the app is
                                    // already on the latest version. Other statuses only clear the
                                    // flag.
                                    case 1:
                                        MyApplication.base_logs.shortToast("已经是最新版本了");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        isDectectingUpdate = false;
                        // The flag is cleared before the toast, so the user can tap again once a
                        // network is available.
                        MyApplication.base_logs.shortDebugToast(getString(R.string.no_net_string));
                    }
                }
                break;
            case R.id.qlk_id_setting_feedback:
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                agent.startFeedbackActivity();
                break;
            case R.id.qlk_id_setting_aboutus:

                Intent aboutUs = new Intent(getActivity(), AboutUsActivity.class);
                myStartActivity(aboutUs);
                break;
            default:
                break;
        }
    }

    @Override
    public void noNetRefresh() {

    }

    /**
     * Deletes each regular file under the directory and recurses into subdirectories. A null
     * listFiles() result skips that directory. A null, missing or non-directory argument does
     * nothing.
     */
    public void removeDir(File file) {
        isGoOnDeleting = true;
        if (file != null && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File aFile : files) {
                    if (!isGoOnDeleting) {
                        return;
                    }
                    if (aFile.isDirectory()) {
                        removeDir(aFile);
                    } else {
                        aFile.delete();
                    }
                }
            }
        }
    }

    /**
     * The file work runs on MyApplication.base_cache_threadpool. The dialog is closed by posting
     * to base_handler rather than from the pool thread.
     */
    public void removeFileAsyn(final File file) {
        MyApplication.base_cache_threadpool.execute(new Runnable() {
            public void run() {
                if (!file.exists()) {
                    // With nothing to delete, the dialog is closed at once.
                    MyApplication.base_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyHttpAsyn.closeLoadingDialog();
                        }
                    });
                } else {
                    if (file.isDirectory()) {
                        removeDir(file);
                    } else {
                        file.delete();
                    }
                    // After deleting, the dialog stays open 1500 ms more before it is closed.
                    MyApplication.base_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyHttpAsyn.closeLoadingDialog();
                        }
                    }, 1500);
                }

            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isGoOnDeleting = false;
    }
}
