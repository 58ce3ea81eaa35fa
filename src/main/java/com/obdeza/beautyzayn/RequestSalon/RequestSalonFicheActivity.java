package com.obdeza.beautyzayn.RequestSalon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Ad.AdFicheActivity;
import com.obdeza.beautyzayn.Adapter.MsgRequestListAdapter;
import com.obdeza.beautyzayn.Dto.MsgRequestDto;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Login.SplashScreen;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.MsgRequestService;
import com.obdeza.beautyzayn.Service.RequestSalonService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSalonFicheActivity extends BaseActivity {

    RequestSalonDto reqSalon = new RequestSalonDto();
    MsgRequestDto messageReqAd = new MsgRequestDto();
    List<MsgRequestDto> msgReqList = new ArrayList<MsgRequestDto>();
    RequestSalonService reqSalonService = new RequestSalonService();
    MsgRequestService msgRequestService = new MsgRequestService();

    private Button mMessageSendButton;
    MsgRequestListAdapter msgRequestListAdapter = null;
    Context mContext = this;
    Activity mActivity = this;
    ListView listView = null;
    LinearLayout ly_req_ad_info;
    LinearLayout ly_req_ad_fiche_confirm;
    LinearLayout ly_req_ad_fiche_confirm_owner;
    LinearLayout ly_fiche_req_ad_list;
    Button btn_req_ad_fiche_confirm;
    Button btn_req_ad_fiche_refuse_owner;
    Button btn_req_ad_fiche_accept_owner;
    TextView req_ad_fiche_name, req_ad_fiche_startDate;
    ImageView req_ad_fiche_img;
    private EditText mMessageEditText;
    private Button btnDisplayRequestService;

    //Params display
    int list_msg_req_ad_with_confim_dim = 150;
    int list_msg_req_ad_without_confim_dim = 60;

    int idTypeAccountMode = Toolbox.AccountMode.CUSTOMER.getValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_ad_fiche);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progress_bar_load = (ProgressBar) findViewById(R.id.progress_bar_load);
        listView = (ListView) findViewById(R.id.req_ad_list_message);

        //////////////// GET FICHE COMPONENT///////////////////////////
        ly_req_ad_info = (LinearLayout) findViewById(R.id.ly_req_ad_info);
        ly_req_ad_fiche_confirm = (LinearLayout) findViewById(R.id.ly_req_ad_fiche_confirm);
        ly_req_ad_fiche_confirm_owner = (LinearLayout) findViewById(R.id.ly_req_ad_fiche_confirm_owner);
        ly_fiche_req_ad_list = (LinearLayout) findViewById(R.id.ly_fiche_req_ad_list);

        btn_req_ad_fiche_confirm = (Button) findViewById(R.id.btn_req_ad_fiche_confirm);
        btn_req_ad_fiche_refuse_owner = (Button) findViewById(R.id.btn_req_ad_fiche_refuse_owner);
        btn_req_ad_fiche_accept_owner = (Button) findViewById(R.id.btn_req_ad_fiche_accept_owner);

        req_ad_fiche_name = (TextView) findViewById(R.id.req_ad_fiche_name);
        req_ad_fiche_img = (ImageView) findViewById(R.id.req_ad_fiche_img);
        req_ad_fiche_startDate = (TextView) findViewById(R.id.req_ad_fiche_startDate);

        mMessageSendButton = (Button) findViewById(R.id.btn_msg_req_ad_send);
        mMessageEditText = (EditText) findViewById(R.id.txt_msg_req_ad_send);

        //Btn display service
        btnDisplayRequestService = (Button) findViewById(R.id.btnDisplayRequestService);

        ly_req_ad_fiche_confirm_owner.setVisibility(View.INVISIBLE);
        ly_req_ad_fiche_confirm.setVisibility(View.INVISIBLE);

        idTypeAccountMode = AppPref.getAccountModePref(mContext);

        try {
            //Get extras
            final Bundle b = getIntent().getExtras();

            int isFromNotif = 0;
            if (b.containsKey("isFromNotif")) {
                isFromNotif = b.getInt("isFromNotif");
            }

            int isBooking = 0;
            if (b.containsKey("isBooking")) {
                isBooking = b.getInt("isBooking");
            }

            int isOwner = 0;
            if (isFromNotif == 1 && b.containsKey("isOwner")) {
                isOwner = b.getInt("isOwner");
            }

            if (isFromNotif == 1 && isOwner == 1 && idTypeAccountMode == Toolbox.AccountMode.CUSTOMER.getValue()) {
                //Set account mode to owner
                AppPref.changeAccountModePref(mContext);
                idTypeAccountMode = Toolbox.AccountMode.OWNER.getValue();
            }

            if (isBooking == 1) {
                setTitle(R.string.booking);
            }

            if(b.containsKey("reqSalonId")) {
                final String finalReqAdId = b.getString("reqSalonId");
                showProgressBar();
                Runnable runnable = new Runnable() {
                    public void run() {
                        loadRequestSalon(finalReqAdId);
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }
            else
            {
                //Get request salon from extras
                reqSalon = (RequestSalonDto) b.getSerializable("reqSalon");

                postLoadrequestAd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }

        mMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    mMessageSendButton.setEnabled(true);
                else
                    mMessageSendButton.setEnabled(false);
            }
        });

        mMessageSendButton.setEnabled(false);

        btnDisplayRequestService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Toolbox.showRequestServiceList(mContext, reqSalon.services);
            }
        });

        ly_req_ad_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                //Display salon fiche
                if (idTypeAccountMode != Toolbox.AccountMode.OWNER.getValue()) {
                    boolean isVisibleMyVote = (Toolbox.TryParseInt(reqSalon.idStatus, 0) == Toolbox.StatusRequestSalon.ACCEPTED_USER.getValue()
                            || Toolbox.TryParseInt(reqSalon.idStatus, 0) == Toolbox.StatusRequestSalon.ACCEPTED_OWNER.getValue());

                    //Init idServiceRequestSalonList
                    ArrayList<String> idServiceRequestSalonList = new ArrayList<String>();
                    for (int i = 0; i < reqSalon.services.size(); i++) {
                        idServiceRequestSalonList.add(reqSalon.services.get(i).idSalonService);
                    }

                    Intent intent = new Intent(mContext, AdFicheActivity.class);

                    intent.putExtra("idSalon", reqSalon.idSalon); //Pass id salon to ad activity
                    intent.putExtra("isFromSearch", 0);
                    intent.putExtra("isVisibleMyVote", isVisibleMyVote ? 1 : 0);
                    intent.putStringArrayListExtra("idServiceRequestSalonList", idServiceRequestSalonList);
                    startActivity(intent);
                }
            }
        });

        ////////////////////////////////////////////////////////////////

        mMessageSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toolbox.preventTwoClick(v);
                String message = mMessageEditText.getText().toString();

                if (message.length() > 0) {
                    //Check if the recipient is the owner

                    int isRecipientOwner = (reqSalon.idUserFrom.equals("" + Toolbox.currentIdUser)) ? 1 : 0;
                    messageReqAd.message = message;
                    messageReqAd.dateC = Toolbox.getDateTime_JJ_MM_YYYY_HH_mm_ss();

                    //Call send msg request
                    sendMessageRequestSalon(messageReqAd, isRecipientOwner);
                    mMessageEditText.setText("");
                }
            }
        });

        btn_req_ad_fiche_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                //Set idStatus : Accepté par le client
                int idStatus = Toolbox.StatusRequestSalon.ACCEPTED_USER.getValue();
                //Update status
                UpdateStatusRequestSalon(reqSalon.idRequestSalon, idStatus);

                String message = "";
                UserDto user = AppPref.getPrefUser(mContext);
                message = Toolbox.CODE_COMMAND_MESSAGE_USER_CONFIRMED + Toolbox.getNameUserVote(user.firstName, user.lastName) + "#";

                //Write mesage (confirmed)
                messageReqAd.message = message;
                messageReqAd.dateC = Toolbox.getDateTime_JJ_MM_YYYY_HH_mm_ss();

                //Call send message
                sendConfirmationMessageRequestSalon(messageReqAd);

                mMessageEditText.setText("");
                ly_req_ad_fiche_confirm.setVisibility(View.INVISIBLE);

                RequestSalonFragmentList.reloadRequestSalonList = true;

                //Change height of list
                updateLayoutParams(list_msg_req_ad_without_confim_dim);

                getSupportFragmentManager();
            }
        });

        btn_req_ad_fiche_refuse_owner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                //Set idStatus : Refuser par le propriétaire
                int idStatus = Toolbox.StatusRequestSalon.REFUSED_OWNER.getValue();
                //Update status
                UpdateStatusRequestSalon(reqSalon.idRequestSalon, idStatus);

                String message = "";
                UserDto user = AppPref.getPrefUser(mContext);
                message = Toolbox.CODE_COMMAND_MESSAGE_REFUSED + Toolbox.getNameUserVote(user.firstName, user.lastName) + "#";

                //Write mesage (refused)
                messageReqAd.message = message;
                messageReqAd.dateC = Toolbox.getDateTime_JJ_MM_YYYY_HH_mm_ss();

                //Call send message
                sendConfirmationMessageRequestSalon(messageReqAd);

                mMessageEditText.setText("");
                ly_req_ad_fiche_confirm_owner.setVisibility(View.INVISIBLE);
                RequestSalonFragmentList.reloadRequestSalonList = true;

                //Change height of list
                updateLayoutParams(list_msg_req_ad_without_confim_dim);
            }
        });

        btn_req_ad_fiche_accept_owner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                //Set idStatus : Accepté par le poprietaire
                int idStatus = Toolbox.StatusRequestSalon.ACCEPTED_OWNER.getValue();
                //Update status
                UpdateStatusRequestSalon(reqSalon.idRequestSalon, idStatus);

                String message = "";
                UserDto user = AppPref.getPrefUser(mContext);
                message = Toolbox.CODE_COMMAND_MESSAGE_ACCEPTED + Toolbox.getNameUserVote(user.firstName, user.lastName) + "#";

                messageReqAd.message = message;
                messageReqAd.dateC = Toolbox.getDateTime_JJ_MM_YYYY_HH_mm_ss();

                //Call send message
                sendConfirmationMessageRequestSalon(messageReqAd);

                mMessageEditText.setText("");
                ly_req_ad_fiche_confirm_owner.setVisibility(View.INVISIBLE);

                RequestSalonFragmentList.reloadRequestSalonList = true;

                //Change height of list
                updateLayoutParams(list_msg_req_ad_without_confim_dim);
            }
        });

        Toolbox.hideKeyboard(mActivity);
    }

    private void postLoadrequestAd() {
        String idRequestSalon = reqSalon.idRequestSalon;

        String idUserTo = reqSalon.idUserTo;

        if (idTypeAccountMode == Toolbox.AccountMode.OWNER.getValue()) {
            //Get id user who want to reserve (customer)
            idUserTo = reqSalon.idUserFrom;
        }

        //Display req ad detail for - the owner or the customer
        initDataComponent(reqSalon);

        messageReqAd.idUserFrom = "" + Toolbox.currentIdUser;
        messageReqAd.idRequestSalon = idRequestSalon;
        messageReqAd.idUserTo = idUserTo;
        messageReqAd.sent = (byte) Toolbox.StatusRequestSalon.CREATED.getValue();

        // loadMessagesRequest waits on get(), so it runs on its own thread.
        new Thread(() -> loadMessagesRequest(idRequestSalon)).start();
    }

    private void loadRequestSalon(String reqAdId) {
        if (!Toolbox.isConnected(mContext)) {
            //Disconnect user
            startActivity(new Intent(mContext, SplashScreen.class));
            finish();
        } else {
            GetRequestSalonTask getReqSalonTask = new GetRequestSalonTask(reqAdId, idTypeAccountMode);

            try {

                boolean success = getReqSalonTask.execute((Void) null).get();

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
    }

    /**
     * Display reqAd details - for owner and customer
     */
    private void initDataComponent(RequestSalonDto r) {
        //Display name
        if (idTypeAccountMode == Toolbox.AccountMode.OWNER.getValue()) {
            //Init text
            req_ad_fiche_name.setText(r.nameUserFrom);
        } else {
            //Init text
            req_ad_fiche_name.setText(r.nameSalon);
        }

        //Set startDate
        req_ad_fiche_startDate.setText(Toolbox.getDateTimeUI(r.startDate, r.startTime, mContext.getString(R.string.separator_date_time)));

        btnDisplayRequestService.setText("(" + ((r.services != null) ? r.services.size() : 0) + ")");

        if (req_ad_fiche_img != null && r.images != null && r.images.size() > 0) {
            Picasso.get().load(r.images.get(0)).into(req_ad_fiche_img);
        } else {
            if (idTypeAccountMode == Toolbox.AccountMode.OWNER.getValue()) {
                //No img
                req_ad_fiche_img.setImageDrawable(mContext.getDrawable(R.drawable.default_user));
            } else {
                //No img
                req_ad_fiche_img.setImageDrawable(mContext.getDrawable(R.drawable.default_salon));
            }
        }

        //Display validation for the owner or the client
        if (idTypeAccountMode == Toolbox.AccountMode.OWNER.getValue()) {
            //Display for the owner
            //Display accept or refuse buttons
            if (r.idStatus.equals(Integer.toString(Toolbox.StatusRequestSalon.CREATED.getValue()))) {
                ly_req_ad_fiche_confirm_owner.setVisibility(View.VISIBLE);
                ly_req_ad_fiche_confirm.setVisibility(View.INVISIBLE);

                //Change height of list
                updateLayoutParams(list_msg_req_ad_with_confim_dim);
            } else {
                ly_req_ad_fiche_confirm_owner.setVisibility(View.INVISIBLE);
                ly_req_ad_fiche_confirm.setVisibility(View.INVISIBLE);
                //Change height of list
                updateLayoutParams(list_msg_req_ad_without_confim_dim);
            }
        } else {
            //display for the client
            if (r.idStatus.equals(Integer.toString(Toolbox.StatusRequestSalon.ACCEPTED_OWNER.getValue()))) {
                //Display confirm button
                ly_req_ad_fiche_confirm.setVisibility(View.VISIBLE);
                ly_req_ad_fiche_confirm_owner.setVisibility(View.INVISIBLE);

                //Change height of list
                updateLayoutParams(list_msg_req_ad_with_confim_dim);
            } else {
                ly_req_ad_fiche_confirm_owner.setVisibility(View.INVISIBLE);
                ly_req_ad_fiche_confirm.setVisibility(View.INVISIBLE);

                //Change height of list
                updateLayoutParams(list_msg_req_ad_without_confim_dim);
            }
        }
    }

    private void updateLayoutParams(int bottomMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ly_fiche_req_ad_list.getLayoutParams();
        lp.bottomMargin = bottomMargin;
    }

    private MsgRequestDto copyMsgRequestDto(MsgRequestDto p) {
        MsgRequestDto result = new MsgRequestDto();

        result.dateC = p.dateC;
        result.idMessageRequest = p.idMessageRequest;
        result.idRequestSalon = p.idRequestSalon;
        result.idUserFrom = p.idUserFrom;
        result.idUserTo = p.idUserTo;
        result.message = p.message;
        result.sent = p.sent;

        return result;
    }

    private void loadMessagesRequest(String reqAd) {
        GetMessagesRequestSalonTask getMsgReqAdTask = new GetMessagesRequestSalonTask(reqAd);

        try {
            boolean success = getMsgReqAdTask.execute((Void) null).get();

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

    private void UpdateStatusRequestSalon(String reqAd, int idStatus) {
        UpdateStatusRequestSalonTask getMsgReqAdTask = new UpdateStatusRequestSalonTask(reqAd, idStatus);

        try {
            String success = getMsgReqAdTask.execute((Void) null).get();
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

    private void sendMessageRequestSalon(MsgRequestDto p, int isRecipientOwner) {
        SendMessageRequestSalonTask sendMessageRequestTask = new SendMessageRequestSalonTask(isRecipientOwner, p);

        try {
            String success = sendMessageRequestTask.execute((Void) null).get();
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

    private void sendConfirmationMessageRequestSalon(MsgRequestDto p) {
        SendConfirmationMessageRequestSalonTask sendMessageRequestTask = new SendConfirmationMessageRequestSalonTask(p);

        try {
            String success = sendMessageRequestTask.execute((Void) null).get();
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
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class GetRequestSalonTask extends AsyncTask<Void, Void, Boolean> {

        private final String mReqAdId;
        private final int mIdTypeAccountMode;

        GetRequestSalonTask(String reqAdId, int idTypeAccountMode) {
            mReqAdId = reqAdId;
            mIdTypeAccountMode = idTypeAccountMode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (mIdTypeAccountMode == Toolbox.AccountMode.OWNER.getValue()) {
                    reqSalon = reqSalonService.getRequestSalonOwnerById(mReqAdId);
                } else {
                    reqSalon = reqSalonService.getRequestSalonCustomerById(mReqAdId);
                }
            } catch (HttpHostConnectException e1) {
                e1.printStackTrace();
                Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
                reqSalon = null;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
                reqSalon = null;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            //Display request salon detail, when it could be loaded
            if (reqSalon != null)
                postLoadrequestAd();

            hideProgressBar();
        }
    }

    public class GetMessagesRequestSalonTask extends AsyncTask<Void, Void, Boolean> {

        private final String mIdReqAd;

        GetMessagesRequestSalonTask(String id) {
            mIdReqAd = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                //Check if the phone is on line or off line
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
                    return false;
                } else {
                    msgReqList = msgRequestService.getMsgRequestByIdRequestSalon(mIdReqAd);
                }
            } catch (HttpHostConnectException e1) {
                e1.printStackTrace();
                Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (msgReqList != null) {
                msgRequestListAdapter = new MsgRequestListAdapter(mContext, R.layout.activity_msg_req_ad_list_item, msgReqList);
            } else {
                msgRequestListAdapter = new MsgRequestListAdapter(mContext, R.layout.activity_msg_req_ad_list_item, new ArrayList<MsgRequestDto>());
                Crashlytics.recordException(Toolbox.getExceptionFromMessage("RequestSalonFicheActivity.GetMessagesRequestSalonTask.onPostExecute: msgReqList is null:"));
            }

            listView.setAdapter(msgRequestListAdapter);

            super.onPostExecute(success);
        }
    }

    public class SendMessageRequestSalonTask extends AsyncTask<Void, Void, String> {

        private final int mIsRecipientOwner;
        private final MsgRequestDto mMessageReq;

        SendMessageRequestSalonTask(int isRecipientOwner, MsgRequestDto messageReq) {
            mIsRecipientOwner = isRecipientOwner;
            mMessageReq = messageReq;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
                } else {
                    result = msgRequestService.SendMsgRequest(mIsRecipientOwner, mMessageReq);
                    messageReqAd.idMessageRequest = result;
                }
            } catch (HttpHostConnectException e1) {
                e1.printStackTrace();
                Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            // A message that was not sent is not shown.
            if (Toolbox.IsNullOrEmpty(success))
                return;

            MsgRequestDto msgReqAdCopy = copyMsgRequestDto(messageReqAd);
            msgReqAdCopy.dateC = Toolbox.ConvertDateTime_dd_MM_yyyy_To_yyyy_MM_dd(messageReqAd.dateC);
            msgRequestListAdapter.addElement(msgReqAdCopy);

            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.setStackFromBottom(true);
        }
    }

    public class SendConfirmationMessageRequestSalonTask extends AsyncTask<Void, Void, String> {

        private final MsgRequestDto mMessageReq;

        SendConfirmationMessageRequestSalonTask(MsgRequestDto messageReq) {
            mMessageReq = messageReq;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return msgRequestService.SendConfirmationMsgRequest(mMessageReq);
            } catch (HttpHostConnectException e1) {
                e1.printStackTrace();
                Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            MsgRequestDto msgReqAdCopy = copyMsgRequestDto(messageReqAd);
            msgReqAdCopy.dateC = Toolbox.ConvertDateTime_dd_MM_yyyy_To_yyyy_MM_dd(messageReqAd.dateC);
            msgRequestListAdapter.addElement(msgReqAdCopy);

            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.setStackFromBottom(true);
        }
    }

    public class UpdateStatusRequestSalonTask extends AsyncTask<Void, Void, String> {

        int mIdStatus;
        String mIdRequestsalon;

        UpdateStatusRequestSalonTask(String reqAd, int idStatus) {
            mIdStatus = idStatus;
            mIdRequestsalon = reqAd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
                return "";
            }

            //Call async to update status
            JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String idUser = response.getString("Id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.recordException(e);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    //Nothing to do
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage((errorResponse == null)?"RequestSalonFicheActivity.UpdateStatusRequestSalonTask" : errorResponse.toString())));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }
            };
            try {
                reqSalonService.UpdateStatusRequestSalon(mIdRequestsalon,mIdStatus,getString(R.string.local_language),handler);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
        }
    }

}
