/*
 * Lists the current user's past salon requests and opens one on tap. onActivityCreated reads the
 * account mode and loads the list with GetOldRequestSalonsTask, waiting on get() until
 * doInBackground finishes. The task fetches requests the user made in customer mode, or requests
 * addressed to the user in any other mode, into reqSalonList. onPostExecute and onResume both wrap
 * that shared list in a RequestSalonListAdapter, and a static flag, when set, makes the next
 * onResume reload the list and clear the flag.
 */
package com.obdeza.beautyzayn.RequestSalon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obdeza.beautyzayn.Adapter.RequestSalonListAdapter;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.RequestSalonService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class RequestSalonOldFragmentList extends ListFragment {

    /**
     * Each load replaces this list rather than appending to it; it becomes null if the service
     * returns null.
     */
    private List<RequestSalonDto> reqSalonList = new ArrayList<>();
    RequestSalonService reqSalonService = new RequestSalonService();
    View mContentView = null;
    Context mContext = null;
    Activity mActivity = null;
    /**
     * Defaults to customer until onActivityCreated reads the stored mode.
     */
    int idTypeAccountMode = Toolbox.AccountMode.CUSTOMER.getValue();
    ListFragment listFragment = this;
    /**
     * Static, so shared by every instance; onResume reloads once while it is true and then resets
     * it.
     */
    public static boolean reloadRequestSalonList = false;
    FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RequestSalonOldFragmentList() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
        mActivity = getActivity();

        idTypeAccountMode = AppPref.getAccountModePref(mContext);

        getActivity().setTitle(getString(R.string.title_old_requestsAd));
        loadOldRequestSalons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied.
        mContentView = inflater.inflate(R.layout.fragment_req_ad_list, null);

        return mContentView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The tapped item is sent as the "reqSalon" extra to the detail activity.
        RequestSalonDto reqSalon = (RequestSalonDto) getListAdapter().getItem(position);

        Intent intent = new Intent(getContext(), RequestSalonFicheActivity.class);
        intent.putExtra("reqSalon", reqSalon);
        startActivity(intent);
    }

    private void loadOldRequestSalons() {
        GetOldRequestSalonsTask getOldRequestSalonsTask = new GetOldRequestSalonsTask(idTypeAccountMode);
        try {
            // get() blocks the calling UI thread until doInBackground returns; the result is false
            // only on the offline path.
            boolean messageEmpty = getOldRequestSalonsTask.execute((Void) null).get();
            if (messageEmpty && reqSalonList != null) {
                int cnt = reqSalonList.size();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Because loadOldRequestSalons waits on the task, reqSalonList already holds the reloaded
        // data when the adapter below is built.
        if (reloadRequestSalonList) {
            loadOldRequestSalons();
            reloadRequestSalonList = false;
        }

        // The adapter is rebuilt on every resume over whatever reqSalonList currently holds.
        RequestSalonListAdapter publicationListAdapter =
                new RequestSalonListAdapter(
                        mContext,                   //mContext
                        R.layout.fragment_req_ad_list_item,    //itemLayoutResourceId
                        reqSalonList,            //reqSalonList
                        null,
                        AppPref.getAccountModePref(mContext)  //TypeAccount
                );
        setListAdapter(publicationListAdapter);
    }

    public class GetOldRequestSalonsTask extends AsyncTask<Void, Void, Boolean> {

        private final int mIdMode;

        GetOldRequestSalonsTask(int idMode) {
            mIdMode = idMode;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                    return false;
                }
                // Customer mode fetches requests the user made; any other mode fetches requests
                // addressed to the user. Both use Toolbox.currentIdUser rather than the stored
                // preference user.
                if (mIdMode == Toolbox.AccountMode.CUSTOMER.getValue()) {
                    reqSalonList = reqSalonService.getRequestSalonOldByIdUser(Toolbox.currentIdUser + "");
                } else {
                    reqSalonList = reqSalonService.getRequestSalonOldByIdUserReceiver(Toolbox.currentIdUser + "");
                }
            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }

            // Returns true even after a caught exception, so only the offline check yields false.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // A null list is shown as an empty one and recorded; reqSalonList itself stays null.
            if (reqSalonList != null) {
                listFragment.setListAdapter(new RequestSalonListAdapter(mContext, R.layout.fragment_req_ad_list_item, reqSalonList, null, AppPref.getAccountModePref(mContext)));
            } else {
                listFragment.setListAdapter(new RequestSalonListAdapter(mContext, R.layout.fragment_req_ad_list_item, new ArrayList<RequestSalonDto>(), null, AppPref.getAccountModePref(mContext)));

                Crashlytics.recordException(Toolbox.getExceptionFromMessage("RequestSalonOldFragmentList.GetOldRequestSalonsTask.onPostExecute: reqSalonList is null:"));
            }

            super.onPostExecute(success);
        }
    }
}
