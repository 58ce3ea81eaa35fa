/*
 * Lists the current user's salon bookings in a ListFragment, showing either current or old ones
 * depending on an isOldBookings argument of 1. onCreateView keeps the context and root view.
 * onActivityCreated then reads the account mode from AppPref, sets the title and starts a thread
 * that runs GetBookingsTask and waits on it. The task picks one of four RequestSalonService calls
 * by account mode and age, storing the result in the shared bookingList field, and onPostExecute
 * wraps that list in a BookingListAdapter. Tapping a row opens RequestSalonFicheActivity for the
 * chosen request.
 */
package com.obdeza.beautyzayn.Booking;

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
import com.obdeza.beautyzayn.Adapter.BookingListAdapter;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonFicheActivity;
import com.obdeza.beautyzayn.Service.RequestSalonService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class BookingFragmentList extends ListFragment {

    View mContentView = null;
    Context mContext = null;
    /**
     * Starts as the customer mode until onActivityCreated replaces it with the stored preference.
     * Any value other than CUSTOMER selects the owner queries.
     */
    int idTypeAccountMode = Toolbox.AccountMode.CUSTOMER.getValue();
    boolean isOldBookings = false;

    private List<RequestSalonDto> bookingList = new ArrayList<>();
    RequestSalonService reqSalonService = new RequestSalonService();

    /**
     * Gives the inner task a handle on this fragment, so onPostExecute can set the adapter.
     */
    ListFragment listFragment = this;

    FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mContext was set in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated, so it is available here.
        idTypeAccountMode = AppPref.getAccountModePref(mContext);

        try {
            // Without arguments, getArguments() returns null and the exception is swallowed,
            // leaving isOldBookings false. A bundle without the key reads as 0, which also gives
            // false.
            isOldBookings = (getArguments().getInt("isOldBookings") == 1);
        } catch(Exception e) {}

        if (isOldBookings)
            getActivity().setTitle(getString(R.string.title_old_bookings));
        else
            getActivity().setTitle(getString(R.string.title_my_bookings));

        // loadBookings waits on get(), so it runs on its own thread.
        new Thread(() -> loadBookings(isOldBookings)).start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Captured here so that onActivityCreated and the task, which run later, can use it.
        mContext = this.getContext();

        mContentView = inflater.inflate(R.layout.fragment_booking_list, null);
        return mContentView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The adapter's item is cast to RequestSalonDto. Because putExtra accepts the DTO, it is
        // Serializable or Parcelable, and it travels under the key reqSalon. isBooking uses the
        // same 1-means-true convention as the isOldBookings argument.
        RequestSalonDto selectedRequest  = (RequestSalonDto) getListAdapter().getItem(position);

        Intent ficheSalon = new Intent(getContext(), RequestSalonFicheActivity.class);
        ficheSalon.putExtra("reqSalon",selectedRequest);
        ficheSalon.putExtra("isBooking", 1);
        startActivity(ficheSalon);

    }

    private void loadBookings(boolean isOldBookings) {

        GetBookingsTask getBookingsTask = new GetBookingsTask(idTypeAccountMode, isOldBookings);
        try {

            // get() blocks this worker thread until the task finishes. A failure inside the task
            // arrives as ExecutionException and an interrupt as InterruptedException, and each is
            // printed and sent to Crashlytics.
            if (getBookingsTask.execute((Void) null).get()) {
                if(bookingList != null)
                    bookingList.size();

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

    // <editor-fold desc="ASYNC">

    public class GetBookingsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Mode and age are fixed when the task is built from the fragment's values at that moment,
         * so later changes to those fields do not affect a running fetch.
         */
        private final int mIdMode;
        private final boolean mIsOldBookings;

        GetBookingsTask(int idMode, boolean isOldBookings) {
            mIdMode = idMode;
            mIsOldBookings = isOldBookings;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // With no connection, no service call is made and bookingList keeps its previous
            // value, which starts as an empty list.
            if(!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                return false;
            } else {
                try {

                    // Customer mode queries by customer id, and any other mode queries by owner
                    // id. Both pass Toolbox.currentIdUser as a string built by concatenation, so
                    // 42 becomes "42".
                    if(mIdMode == Toolbox.AccountMode.CUSTOMER.getValue()) {

                        if (mIsOldBookings)
                            bookingList = reqSalonService.getBookingsOldsByIdCustomer(Toolbox.currentIdUser+"");
                        else
                            bookingList = reqSalonService.getBookingsByIdCustomer(Toolbox.currentIdUser+"");

                    } else {

                        if (mIsOldBookings)
                            bookingList = reqSalonService.getBookingsOldsByIdOwner(Toolbox.currentIdUser+"");
                        else
                            bookingList = reqSalonService.getBookingsByIdOwner(Toolbox.currentIdUser+"");

                    }

                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                    // A refused host connection shows the connection error snackbar and is not
                    // sent to Crashlytics. Every other exception goes to Crashlytics instead.
                    Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.recordException(e);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // If a service call returned null, the list still gets an adapter, built over a new
            // empty list, and the null is reported to Crashlytics with a message naming this
            // method.
            if (bookingList != null) {
                listFragment.setListAdapter(new BookingListAdapter(mContext, R.layout.fragment_booking_list_item, bookingList, idTypeAccountMode));
            } else {
                listFragment.setListAdapter(new BookingListAdapter(mContext, R.layout.fragment_booking_list_item, new ArrayList(), idTypeAccountMode));
                Crashlytics.recordException(Toolbox.getExceptionFromMessage("BookingFragmentList.GetBookingsTask.onPostExecute: BookingList is null:"));
            }

            super.onPostExecute(success);
        }
    }

    // </editor-fold desc="ASYNC">

}
