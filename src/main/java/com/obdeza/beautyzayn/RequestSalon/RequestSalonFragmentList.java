/*
 * Lists the current user's salon requests and keeps the owner screen's badge at the number of
 * requests not yet opened. onActivityCreated reads the account mode, fetches the list through
 * GetRequestSalonsTask and waits for it. It then compares the fetched ids with locally stored
 * change records to count unseen requests. Opening an item records it as seen, lowers the badge
 * and starts the detail activity. onResume rebuilds the adapter, or fetches again when the static
 * reload flag is set.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obdeza.beautyzayn.Adapter.RequestSalonListAdapter;
import com.obdeza.beautyzayn.DAL.DALRequestSalonChange;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.Entity.RequestSalonChange;
import com.obdeza.beautyzayn.Nav.AdsNavOwnerActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.RequestSalonService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class RequestSalonFragmentList extends ListFragment {

    FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Replaced wholesale by the background task and may be null after a fetch; the badge count and
     * onPostExecute both check for that.
     */
    private List<RequestSalonDto> reqSalonList = new ArrayList<>();
    RequestSalonService reqSalonService = new RequestSalonService();

    View mContentView = null;
    Context mContext = null;
    Activity mActivity = null;

    /**
     * Read and cleared in onResume; when true, the next resume fetches again instead of rebuilding
     * the adapter.
     */
    public static boolean reloadRequestSalonList = false;
    /**
     * Starts as CUSTOMER and is replaced from preferences before the first fetch; it picks which
     * service query runs.
     */
    int idTypeAccountMode = Toolbox.AccountMode.CUSTOMER.getValue();

    /**
     * Ids, as strings, of requests whose stored change record has NO_CHANGE status; these count as
     * seen and are left out of the badge. Strings let contains() match the DTO's string
     * idRequestSalon.
     */
    List<String> idReqChangeWithNoChangeList = new ArrayList<>();
    List<String> idReqAdList = new ArrayList<>();
    DALRequestSalonChange dalRequestSalonChange = null;

    /**
     * Number of unseen requests shown on the badge; reset on each onActivityCreated and lowered on
     * the first open of an item.
     */
    int nbRequestBadge = 0;

    ListFragment listFragment = this;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getContext();
        mActivity = getActivity();
        dalRequestSalonChange = new DALRequestSalonChange(mContext);

        // Must be read before loadRequestSalons, which hands it to the task.
        idTypeAccountMode = AppPref.getAccountModePref(mContext);

        getActivity().setTitle(getString(R.string.title_my_requestsAd));

        // The task's get() waits for doInBackground to finish, so reqSalonList already holds the
        // fetched data when the count below runs.
        loadRequestSalons();

        dalRequestSalonChange.open();
        List<RequestSalonChange> reqChangeWithNoChangeList =  dalRequestSalonChange.GetRequestSalonChangeByIdStatusArrayList(Toolbox.StatusRequestSalonChange.NO_CHANGE.getValue());

        for (RequestSalonChange item: reqChangeWithNoChangeList)
        {
            idReqChangeWithNoChangeList.add(item.getIdRequestSalon()+"");
        }

        nbRequestBadge = 0;
        // Example: 5 fetched requests, 3 of them with NO_CHANGE records, give a badge of 2.
        if (reqSalonList != null) {

            for (RequestSalonDto item: reqSalonList) {
                idReqAdList.add(item.idRequestSalon);
                if (!idReqChangeWithNoChangeList.contains(item.idRequestSalon))
                    nbRequestBadge++;
            }
        }

        dalRequestSalonChange.close();

        // The badge text view stays null until an owner screen has inflated it; it is hidden first
        // so a zero count clears an earlier value.
        if (AdsNavOwnerActivity.txt_notifications_badge != null) {

            AdsNavOwnerActivity.txt_notifications_badge.setVisibility(View.INVISIBLE);
            if (nbRequestBadge > 0) {
                AdsNavOwnerActivity.txt_notifications_badge.setVisibility(View.VISIBLE);
                AdsNavOwnerActivity.txt_notifications_badge.setText(nbRequestBadge + "");
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without a parent; the view is kept so the task can attach error snackbars to
        // it.
        mContentView = inflater.inflate(R.layout.fragment_req_ad_list, null);

        return mContentView;
    }

    @Override
    public void onListItemClick(@NonNull ListView listView, @NonNull View view, int position, long id) {
        RequestSalonDto item = (RequestSalonDto) getListAdapter().getItem(position);

        Intent intentReqFiche = new Intent(getContext(), RequestSalonFicheActivity.class);
        intentReqFiche.putExtra("reqSalon", item);
        // Only the first open of an unseen request changes state. Its stored record is replaced by
        // one with status 0 and its id joins the seen list, so later clicks skip this branch. The
        // badge drops, e.g. from 2 to 1, and hides at 0.
        if (!idReqChangeWithNoChangeList.contains(item.idRequestSalon)) {

            dalRequestSalonChange.open();
            dalRequestSalonChange.removeRequestSalonChangeByID(Toolbox.TryParseInt(item.idRequestSalon, 0));
            dalRequestSalonChange.insertRequestSalonChange(Toolbox.TryParseInt(item.idRequestSalon, 0), 0);
            dalRequestSalonChange.close();
            idReqChangeWithNoChangeList.add(item.idRequestSalon);
            nbRequestBadge--;

            if (AdsNavOwnerActivity.txt_notifications_badge != null) {
                AdsNavOwnerActivity.txt_notifications_badge.setVisibility(View.INVISIBLE);
                if (nbRequestBadge > 0) {
                    AdsNavOwnerActivity.txt_notifications_badge.setVisibility(View.VISIBLE);
                    AdsNavOwnerActivity.txt_notifications_badge.setText(nbRequestBadge + "");
                }
            }
        }

        // The detail activity receives the whole DTO under the key "reqSalon".
        startActivity(intentReqFiche);
    }

    private void loadRequestSalons() {
        GetRequestSalonsTask getTask = new GetRequestSalonsTask(idTypeAccountMode);
        try {
            // execute(...).get() waits for the task's Boolean; failures while waiting are printed
            // and recorded in Crashlytics rather than rethrown.
            if (getTask.execute((Void) null).get()) {
                if (reqSalonList != null) {
                    reqSalonList.size();
                }
            }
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

    @Override
    public void onResume() {
        super.onResume();

        if (reloadRequestSalonList) {
            // loadRequestSalons waits on get(), so the reload runs on its own thread.
            new Thread(() -> loadRequestSalons()).start();
            // Cleared right after the thread starts, so one setting of the flag causes one new
            // fetch.
            reloadRequestSalonList = false;
        }
        else {
            // Without a reload the adapter is rebuilt from the current list and seen ids, so ids
            // added on click reach the new adapter.
            RequestSalonListAdapter adapter = new RequestSalonListAdapter(mContext, R.layout.fragment_req_ad_list_item, reqSalonList, idReqChangeWithNoChangeList, AppPref.getAccountModePref(mContext));
            setListAdapter(adapter);
        }
    }

    /**
     * Fetches the list for one account mode, writes it straight into the fragment's reqSalonList
     * and installs the adapter when done.
     */
    public class GetRequestSalonsTask extends AsyncTask<Void, Void, Boolean> {

        private final int mIdMode;

        GetRequestSalonsTask(int idMode) {
            mIdMode = idMode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // With no connection it shows an error and returns false, leaving reqSalonList as
                // it was.
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                    return false;//stop here
                }

                // CUSTOMER mode queries by the current user's id; any other mode queries by that
                // id as receiver.
                if (mIdMode == Toolbox.AccountMode.CUSTOMER.getValue())
                    reqSalonList = reqSalonService.getRequestSalonByIdUser(Toolbox.currentIdUser+"");
                else
                    reqSalonList = reqSalonService.getRequestSalonByIdUserReceiver(Toolbox.currentIdUser+"");

            } catch (HttpHostConnectException e) {
                // A refused host connection shows the connection error and other exceptions go to
                // Crashlytics; both paths still reach return true.
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // A null list still gets an adapter over an empty list, so the view shows no rows, and
            // the null is recorded in Crashlytics.
            if (reqSalonList != null)
                listFragment.setListAdapter(new RequestSalonListAdapter(mContext, R.layout.fragment_req_ad_list_item, reqSalonList, idReqChangeWithNoChangeList, AppPref.getAccountModePref(mContext)));
            else {
                listFragment.setListAdapter(new RequestSalonListAdapter(mContext, R.layout.fragment_req_ad_list_item, new ArrayList<RequestSalonDto>(), idReqChangeWithNoChangeList, AppPref.getAccountModePref(mContext)));
                Crashlytics.recordException(Toolbox.getExceptionFromMessage("RequestSalonFragmentList.GetRequestSalonsTask.onPostExecute: reqSalonList is null:"));
            }

            //runs in UI
        }
    }
}
