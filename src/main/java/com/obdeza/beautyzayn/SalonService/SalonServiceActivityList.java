/*
 * Lists a salon's services. onCreate reads idSalon and idOwner from the intent, binds the list,
 * empty label and progress bar, then starts a thread that calls loadSalonServices. That method
 * runs GetSalonServicesTask and blocks on get(). The task fills the shared salonServiceList field
 * from SalonServiceService, and onPostExecute hides the progress bar, toggles the empty label and
 * installs an adapter. A row tap opens SalonServiceFicheActivity with the chosen dto and idOwner;
 * the button opens SalonServiceNewActivity for idSalon. When the public static
 * reloadSalonServicesList flag is true, onResume loads the list once more and clears it.
 */
package com.obdeza.beautyzayn.SalonService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obdeza.beautyzayn.Adapter.SalonServiceListAdapter;
import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.SalonServiceService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SalonServiceActivityList extends BaseActivity {

    /**
     * Starts as an empty list, so the empty label shows if the first fetch throws before assigning
     * it.
     */
    private List<SalonServiceDto> salonServiceList = new ArrayList<>();
    SalonServiceService salonServiceService = new SalonServiceService();
    Context mContext = this;
    Activity mActivity = this;
    private String idSalon;
    ListView listView = null;
    TextView tv_empty_list_salon_service = null;
    /**
     * Static, so it is shared by every instance of this screen. onResume reads it and resets it to
     * false.
     */
    public static boolean reloadSalonServicesList;
    String idOwner = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_service_list);

        Bundle extras = getIntent().getExtras();

        // Unlike idOwner, this read is outside a try, so launching without extras throws here.
        idSalon = extras.getString("idSalon");

        try {
            idOwner = extras.getString("idOwner");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }

        listView = (ListView) mActivity.findViewById(R.id.lv_salon_service_list);
        tv_empty_list_salon_service = (TextView) mActivity.findViewById(R.id.tv_empty_list_salon_service);
        progress_bar_load = (ProgressBar) findViewById(R.id.progress_bar_load);

        FloatingActionButton btn_salon_service_list_new = (FloatingActionButton) findViewById(R.id.btn_salon_service_list_new);

        viewsProgressBarList.add(listView);
        viewsProgressBarList.add(tv_empty_list_salon_service);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        showProgressBar();

        // appel dans un thread
        Runnable run = new Runnable() {
            @Override
            public void run() {
                loadSalonServices(idSalon);
            }
        };
        // loadSalonServices blocks on the task's get(), so it runs on its own thread to keep the
        // UI thread free; the task's onPostExecute still runs on the UI thread.
        Thread thread = new Thread(run);
        thread.start();

        btn_salon_service_list_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent intent = new Intent(mContext, SalonServiceNewActivity.class);
                intent.putExtra("idSalon", idSalon);
                startActivity(intent);
            }
        });

        //mis en place du callback selection list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from salonServiceList, so each item is a SalonServiceDto
                // that can be passed as an extra.
                SalonServiceDto salonServiceDto = (SalonServiceDto) listView.getItemAtPosition(position);
                Intent intent = new Intent(mContext, SalonServiceFicheActivity.class);
                intent.putExtra("salonService", salonServiceDto);
                intent.putExtra("idOwner", idOwner);
                startActivity(intent);
            }
        });
    }

    /**
     * A null list and a zero-size list both show the empty label; any other size hides it.
     */
    private void postLoadSalonServices() {
        if (salonServiceList == null || salonServiceList.size() == 0)
            tv_empty_list_salon_service.setVisibility(View.VISIBLE);
        else
            tv_empty_list_salon_service.setVisibility(View.GONE);
    }

    private void loadSalonServices(String id) {
        GetSalonServicesTask getSalonServicesTask = new GetSalonServicesTask(id);
        try {
            // get() holds this worker thread until doInBackground finishes. Every exception is
            // printed and recorded, and the list keeps its previous contents.
            boolean result = getSalonServicesTask.execute((Void) null).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    public class GetSalonServicesTask extends AsyncTask<Void, Void, Boolean> {
        private final String mIdSalon;

        GetSalonServicesTask(String idSalon) {
            mIdSalon = idSalon;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns false only when offline. A thrown fetch error still returns true and leaves
            // salonServiceList as it was before the call.
            try {
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
                    return false;
                }
                salonServiceList = salonServiceService.getSalonServicesByIdSalon(mIdSalon);
            } catch (HttpHostConnectException he) {
                he.printStackTrace();
                Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            hideProgressBar();
            postLoadSalonServices();

            // A null result still gets an adapter, built on a fresh empty list, and a Crashlytics
            // record; otherwise the adapter wraps salonServiceList itself.
            if (salonServiceList != null) {
                SalonServiceListAdapter salonServiceListAdapter = new SalonServiceListAdapter(
                        mContext, R.layout.activity_salon_service_list_item, salonServiceList);
                listView.setAdapter(salonServiceListAdapter);
            } else {
                SalonServiceListAdapter salonServiceListAdapter = new SalonServiceListAdapter(
                        mContext, R.layout.activity_salon_service_list_item, new ArrayList<>());
                listView.setAdapter(salonServiceListAdapter);
                String msgError = "SalonServiceActivityList.GetSalonServicesTask.onPostExecute: salonServiceList is null:";
                Crashlytics.recordException(Toolbox.getExceptionFromMessage(msgError));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, but the flag is false unless it was set, so the
        // first load is not repeated.
        if (reloadSalonServicesList) {
            // As in onCreate, the reload runs on its own thread.
            new Thread(() -> loadSalonServices(idSalon)).start();
            // The label is hidden with INVISIBLE only until postLoadSalonServices sets it from the
            // new result.
            tv_empty_list_salon_service.setVisibility(View.INVISIBLE);
            // The flag is cleared right after the thread starts, so each time it is set causes
            // exactly one reload.
            reloadSalonServicesList = false;
        }
    }
}
