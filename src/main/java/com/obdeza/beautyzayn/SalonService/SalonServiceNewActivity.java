/*
 * Builds a form for adding a service to a salon, where the user narrows three chained spinners
 * (type category, then category, then service), enters price, duration and detail, and saves. Type
 * categories are read from the local DAL, while categories and services are fetched through
 * CategoryService and ServiceService whenever the spinner above them changes, gated on
 * connectivity. Each network step runs an AsyncTask from a plain Thread that waits on it; the task
 * writes categoryList or serviceList in the background and rebuilds the matching spinner in
 * onPostExecute. The user can also create a new category or service, after which its list is
 * reloaded with the new item selected. A successful save raises reload flags on the salon list and
 * fiche screens and finishes the activity.
 */
package com.obdeza.beautyzayn.SalonService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.DAL.DALTypeCategory;
import com.obdeza.beautyzayn.Dto.CategoryDto;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.Dto.ServiceDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Salon.SalonFicheActivity;
import com.obdeza.beautyzayn.Service.CategoryService;
import com.obdeza.beautyzayn.Service.SalonServiceService;
import com.obdeza.beautyzayn.Service.ServiceService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.ItemSpinner;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inner AsyncTask classes and anonymous listeners read and write this activity's fields
 * directly, so the fields below are the state shared between the UI thread and the background
 * threads.
 */
public class SalonServiceNewActivity extends BaseActivity {
    /**
     * Both hold this activity so that anonymous listeners and inner tasks, where this means the
     * inner object, can still reach it; mActivity is used where an Activity is required and
     * mContext where a Context is enough.
     */
    Activity mActivity=this;
    Context mContext=this;
    private String idSalon;
    /**
     * One instance of each service object serves every request made by this screen.
     */
    SalonServiceService salonService=new SalonServiceService();
    CategoryService categoryService=new CategoryService();
    ServiceService serviceService=new ServiceService();
    Spinner spnTypeCategoryList=null;
    Spinner spnCategoryList=null;
    Spinner spnSalonServiceList=null;

    /**
     * postLoadServiceList and postLoadCategoryList replace the two lower adapters on every reload,
     * while the type category adapter is built once in initDataComponent.
     */
    ArrayAdapter adapterTypeCatgoryList=null;
    ArrayAdapter adapterSalonServiceList=null;
    ArrayAdapter adapterCategoryList=null;

    List<ItemSpinner> itemTypeCatgoryList=new ArrayList<ItemSpinner>();
    /**
     * Both lists are overwritten as a whole by the list tasks on a background thread and read by
     * postLoadServiceList and postLoadCategoryList on the UI thread; a reload replaces the list
     * instead of adding to it.
     */
    List<ServiceDto> serviceList=new ArrayList<ServiceDto>();
    List<CategoryDto> categoryList=new ArrayList<CategoryDto>();
    /**
     * Declared after mContext, so field initialization order hands it this activity; it is opened
     * and closed around the single read in initDataComponent.
     */
    DALTypeCategory dalTypeCategory=new DALTypeCategory(mContext);
    CheckBox ckb_salon_service_is_price_from=null;
    ImageView img_add_service;
    ImageView img_add_category;
    Button btn_salon_service_save;
    EditText txt_salon_service_detail;
    TextView lb_detail_service_nb_carac;
    EditText txt_salon_service_old_price;
    EditText txt_salon_service_discount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_service_new);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The launching intent must carry extras with an idSalon entry, since getExtras() is
        // dereferenced directly; the id is copied into every SalonServiceDto built on save.
        Bundle extras = getIntent().getExtras();
        idSalon=extras.getString("idSalon");

        // Order matters: the next two steps use the views looked up by instanceComponent. Any
        // exception during setup is printed and recorded with Crashlytics, and the screen stays
        // open with whatever was set up before the failure.
        try {
            instanceComponent();

            initDataComponent();

            initEventsComponent();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    void instanceComponent()
    {
        progress_bar_load=findViewById(R.id.progress_bar_load);
        spnTypeCategoryList=findViewById(R.id.ddl_salon_service_id_type_category);
        spnCategoryList=findViewById(R.id.ddl_salon_service_id_category);
        spnSalonServiceList=findViewById(R.id.ddl_salon_service_id_service);
        img_add_category = findViewById(R.id.img_add_category);
        img_add_service = findViewById(R.id.img_add_service);
        btn_salon_service_save=findViewById(R.id.btn_salon_service_save);
        txt_salon_service_detail=findViewById(R.id.txt_salon_service_detail);
        lb_detail_service_nb_carac=findViewById(R.id.lb_detail_service_nb_carac);
        ckb_salon_service_is_price_from=findViewById(R.id.ckb_salon_service_is_price_from);
        txt_salon_service_old_price=findViewById(R.id.txt_salon_service_old_price);
        txt_salon_service_discount=findViewById(R.id.txt_salon_service_discount);


        // The old price and discount fields exclude each other: typing into either one clears the
        // other, so after any edit at most one of the two holds text and the other is sent as 0.0.
        txt_salon_service_old_price.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s)
            {
                // Only a typed value empties the other field, so emptying this one changes nothing.
                if (s.length() > 0 && !Toolbox.IsNullOrEmpty("" + txt_salon_service_discount.getText()))
                {
                    // This setText fires the discount watcher with empty text, which its length
                    // check ignores, so the two watchers never bounce back and forth.
                    txt_salon_service_discount.setText("");
                }
            }
        });

        txt_salon_service_discount.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s)
            {
                // Mirror of the old price watcher; its own length check likewise ends the chain
                // started when the old price is cleared.
                if (s.length() > 0 && !Toolbox.IsNullOrEmpty("" + txt_salon_service_old_price.getText()))
                {
                    txt_salon_service_old_price.setText("");
                }
            }
        });
    }
    void initDataComponent()
    {
        // Type categories are read synchronously from the local DAL, with the select_element
        // string handed over along with an empty string; the listeners below act only on entries
        // whose id is positive.
        dalTypeCategory.open();
        itemTypeCatgoryList = dalTypeCategory.GetTypeCategoriesItemSpinner("",getString(R.string.select_element));
        dalTypeCategory.close();

        // Shows Toolbox.currency in lb_currency.
        Toolbox.setValueTextView(R.id.lb_currency, mActivity, Toolbox.currency);

        // All three spinners use the lyt_item_spn item layout, and ArrayAdapter displays each
        // ItemSpinner through its toString().
        adapterTypeCatgoryList = new ArrayAdapter<ItemSpinner>(mActivity, R.layout.lyt_item_spn, itemTypeCatgoryList);
        spnTypeCategoryList.setAdapter(adapterTypeCatgoryList);

        // The counter starts at 0 here because the detail watcher only updates it after an edit.
        lb_detail_service_nb_carac.setText(Toolbox.StringFormat(getString(R.string.nb_caracters_detail_service), "" + 0));
    }
    private void initEventsComponent() {
        txt_salon_service_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Rewrites the counter after each edit from the full current length, spaces and
                // line breaks included; typing "Cut" shows 3.
                lb_detail_service_nb_carac.setText(Toolbox.StringFormat(getString(R.string.nb_caracters_detail_service), "" + s.length()));
            }
        });
        // Picking a type category with a positive id fetches its categories off the UI thread and
        // rebuilds the category spinner; the service spinner keeps its content until a category is
        // chosen.
        spnTypeCategoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                ItemSpinner _itemSelected = (ItemSpinner) parent.getSelectedItem();
                if(_itemSelected!=null)
                {
                    final int idTypeCategorySelected = _itemSelected.id;
                    // Ids of 0 or less stand for no real choice and are ignored, leaving the
                    // category spinner as it was.
                    if(idTypeCategorySelected>0)
                    {
                        Toolbox.hideKeyboard(mActivity);
                        // Hidden again in GetGategoryListTask.onPostExecute once the fetch has
                        // finished or been skipped.
                        showProgressBar();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                loadCategoriesByIdTypeCategory(idTypeCategorySelected, 0);
                            }
                        };
                        // loadCategoriesByIdTypeCategory blocks until its task has run, so it is
                        // called on this new thread rather than on the UI thread.
                        new Thread(runnable).start();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Same pattern one level down: choosing a category with a positive id reloads the service
        // spinner through GetServiceListTask.
        spnCategoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                ItemSpinner _itemSelected = (ItemSpinner) parent.getSelectedItem();
                if(_itemSelected!=null)
                {
                    final int idCategorySelected = _itemSelected.id;
                    if (idCategorySelected > 0)
                    {
                        Toolbox.hideKeyboard(mActivity);
                        showProgressBar();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                loadServiceByIdCategory(idCategorySelected, 0);
                            }
                        };
                        new Thread(runnable).start();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Adding a category requires a chosen type category, because the new CategoryDto is filed
        // under it; an id of 0 shows the required_type_category error instead of the dialog.
        img_add_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                final int idTypeCategory=Toolbox.getSelectedSpinnerItemId(spnTypeCategoryList);
                if (idTypeCategory!=0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.add_name);
                    builder.setMessage(R.string.name_);
                    // The dialog's only content is this EditText; its text is read when the
                    // positive button is pressed.
                    final EditText _txt_name = new EditText(mContext);
                    builder.setView(_txt_name);
                    builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String value = _txt_name.getText().toString();
                            // Only plain spaces are stripped for the emptiness test, so a name of
                            // three spaces is rejected, while the value sent keeps any leading or
                            // trailing spaces, for example " Nails " is sent as typed.
                            if(!Toolbox.IsNullOrEmpty(value.replace(" ","")))
                            {
                                Toolbox.hideKeyboard(mActivity);
                                // The progress bar shown here is hidden by CreateCategoryTask once
                                // the request is sent or cannot be, and again by the category
                                // list reload that a successful response starts.
                                showProgressBar();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        CategoryDto _categoryDto = new CategoryDto();
                                        _categoryDto.name = value;
                                        // CategoryDto carries the type category id as a string, so
                                        // 3 becomes "3".
                                        _categoryDto.idTypeCategory = "" + idTypeCategory;
                                        createCategory(_categoryDto);
                                    }
                                };
                                new Thread(runnable).start();
                            }
                            else
                            {
                                Toolbox.SendMessage(mActivity, getString(R.string.field_required), Toolbox.TypeDialogMessage.ERROR);
                            }
                        }
                    });
                    // Cancel only closes the dialog; nothing is sent.
                    builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    builder.show();
                }
                else
                {
                    Toolbox.SendMessage(mContext, getString(R.string.required_type_category), Toolbox.TypeDialogMessage.ERROR);
                }
            }
        });
        // Adding a service requires a chosen category; the new ServiceDto is attached to it by
        // integer id and sent with active set to 1.
        img_add_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                final int idCategory=Toolbox.getSelectedSpinnerItemId(spnCategoryList);
                if (idCategory!=0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.add_name);
                    builder.setMessage(R.string.name_);
                    final EditText _txt_name = new EditText(mContext);
                    builder.setView(_txt_name);
                    builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String value = _txt_name.getText().toString();
                            if(!Toolbox.IsNullOrEmpty(value.replace(" ","")))
                            {
                                Toolbox.hideKeyboard(mActivity);
                                // The progress bar shown here is hidden by CreateServiceTask once
                                // the request is sent or cannot be, and again by the service list
                                // reload that a successful response starts.
                                showProgressBar();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        ServiceDto _serviceDto = new ServiceDto();
                                        _serviceDto.name = value;
                                        // Unlike CategoryDto, ServiceDto takes the parent id as an
                                        // int.
                                        _serviceDto.idCategory = idCategory;
                                        _serviceDto.active=1;
                                        createService(_serviceDto);
                                    }
                                };
                                new Thread(runnable).start();
                            }
                            else
                            {
                                Toolbox.SendMessage(mActivity, getString(R.string.field_required), Toolbox.TypeDialogMessage.ERROR);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    builder.show();
                }
                else
                {
                    Toolbox.SendMessage(mContext, getString(R.string.required_category), Toolbox.TypeDialogMessage.ERROR);
                }
            }
        });
        // Saving requires a chosen service, a price, a duration in minutes and a non-empty detail;
        // old price, discount and the price-from box are optional.
        btn_salon_service_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                final int idSalonService = Toolbox.getSelectedSpinnerItemId(spnSalonServiceList);
                if (idSalonService != 0)
                {
                    spnSalonServiceList.requestFocusFromTouch();
                    // Only emptiness is checked here; the text is parsed later in
                    // getSalonServiceViewModel through TryParseFloat and TryParseInt with a
                    // default of 0.
                    boolean isSaveOK = (!Toolbox.IsNullOrEmpty(Toolbox.getValueEditText(R.id.txt_salon_service_price,mActivity))
                            && !Toolbox.IsNullOrEmpty(Toolbox.getValueEditText(R.id.txt_salon_service_nbMinutes,mActivity))
                            && !Toolbox.IsNullOrEmpty("" + txt_salon_service_detail.getText())
                            );
                    if (isSaveOK)
                    {
                        // Connectivity is checked before any progress bar is shown, and
                        // CreateSalonServiceTask checks it once more in the background.
                        if (!Toolbox.isConnected(mContext)) {
                            Toolbox.SnackbarError(mContext, spnSalonServiceList, getString(R.string.error_connection_internet));
                        } else {
                            Toolbox.hideKeyboard(mActivity);
                            showProgressBar();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The DTO is built from the form when the thread runs, and
                                    // active is set to 1 for every salon service created here.
                                    SalonServiceDto _salonServiceDto=getSalonServiceViewModel();
                                    _salonServiceDto.active=1;
                                    createSalonService(_salonServiceDto);
                                }
                            };
                            new Thread(runnable).start();
                        }
                    }
                    else
                    {
                        Toolbox.SendMessage(mContext, getString(R.string.field_required), Toolbox.TypeDialogMessage.ERROR);
                    }
                }
                else
                {
                    Toolbox.SendMessage(mContext, getString(R.string.required_field_service), Toolbox.TypeDialogMessage.ERROR);
                }
            }
        });
    }

    /**
     * Maps each ServiceDto to an ItemSpinner carrying its idService and name, keeping the order of
     * serviceList; an empty list gives an empty spinner.
     */
    List<ItemSpinner> convertServicesToItemSpinnerList(List<ServiceDto> serviceList)
    {
        List<ItemSpinner> result = new ArrayList<ItemSpinner>();
        for (int i=0;i< serviceList.size();i++)
        {
            ServiceDto item = serviceList.get(i);
            ItemSpinner _itemSpinner = new ItemSpinner(item.idService , item.name);
            result.add(_itemSpinner);
        }
        return result;
    }
    /**
     * Same mapping for categories, except that idCategory arrives as a string and goes through
     * Integer.parseInt: "12" becomes 12, and a non-numeric id throws NumberFormatException out of
     * the conversion.
     */
    List<ItemSpinner> convertCategoriesToItemSpinnerList(List<CategoryDto> categoryList)
    {
        List<ItemSpinner> result = new ArrayList<ItemSpinner>();
        for (int i=0;i< categoryList.size();i++)
        {
            CategoryDto item = categoryList.get(i);
            ItemSpinner _itemSpinner = new ItemSpinner(Integer.parseInt(item.idCategory) , item.name);
            result.add(_itemSpinner);
        }
        return result;
    }

    /**
     * Rebuilds the service spinner from the current serviceList with a new adapter on the UI
     * thread. A positive idSelectedItem, passed after creating a service, is located by id with
     * Toolbox.getItemIndexById and selected; 0 leaves the adapter's default selection.
     */
    void postLoadServiceList(int idSelectedItem)
    {
        List<ItemSpinner> _datasItemSpinners=convertServicesToItemSpinnerList(serviceList);
        adapterSalonServiceList = new ArrayAdapter<ItemSpinner>(mActivity, R.layout.lyt_item_spn, _datasItemSpinners);
        spnSalonServiceList.setAdapter(adapterSalonServiceList);
        if(idSelectedItem>0)
        {
            spnSalonServiceList.setSelection(Toolbox.getItemIndexById(_datasItemSpinners, idSelectedItem));
        }
    }
    /**
     * Category counterpart of postLoadServiceList, fed by GetGategoryListTask; after
     * CreateCategoryTask succeeds, idSelectedItem is the new category's id.
     */
    void postLoadCategoryList(int idSelectedItem)
    {
        List<ItemSpinner> _datasItemSpinners=convertCategoriesToItemSpinnerList(categoryList);
        adapterCategoryList = new ArrayAdapter<ItemSpinner>(mActivity, R.layout.lyt_item_spn, _datasItemSpinners);
        spnCategoryList.setAdapter(adapterCategoryList);
        if(idSelectedItem>0)
        {
            spnCategoryList.setSelection(Toolbox.getItemIndexById(_datasItemSpinners, idSelectedItem));
        }
    }
    /**
     * Builds the DTO sent on save from the current form. Spinner ids are stored as strings, so
     * category 4 becomes "4". Numeric fields go through TryParseFloat or TryParseInt with a
     * default of 0, so an empty old price or discount is sent as 0.0.
     */
    SalonServiceDto getSalonServiceViewModel()
    {
        SalonServiceDto viewModel=new SalonServiceDto();
        viewModel.idSalon=idSalon;
        viewModel.idCategory=""+ Toolbox.getSelectedSpinnerItemId(spnCategoryList);
        viewModel.idService=""+ Toolbox.getSelectedSpinnerItemId(spnSalonServiceList);
        // isMinPrice is a byte flag: 1 when the price-from box is checked, otherwise 0.
        viewModel.isMinPrice=(byte)(ckb_salon_service_is_price_from.isChecked()?1:0);
        viewModel.price=Toolbox.TryParseFloat(Toolbox.getValueEditText(R.id.txt_salon_service_price,mActivity), 0.0F);
        viewModel.oldPrice=Toolbox.TryParseFloat(Toolbox.getValueEditText(R.id.txt_salon_service_old_price,mActivity), 0.0F);
        viewModel.discount=Toolbox.TryParseFloat(Toolbox.getValueEditText(R.id.txt_salon_service_discount,mActivity), 0.0F);
        viewModel.detail=""+ txt_salon_service_detail.getText();
        viewModel.nbMinutes=Toolbox.TryParseInt(Toolbox.getValueEditText(R.id.txt_salon_service_nbMinutes, mActivity), 0);
        return viewModel;
    }

    /**
     * Loads the categories of a type category and fills the category spinner.
     */
    public class GetGategoryListTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Kept as a string because CategoryService.GetByIdTypeCategory takes the type category id
         * in that form.
         */
        private final String mIdTypeCategory;
        /**
         * 0 for a plain spinner selection, the new category's id after a creation.
         */
        private final int mIdSelectedItem;

        GetGategoryListTask(String idTypeCategory, int idSelectedItem)
        {
            mIdTypeCategory = idTypeCategory;
            mIdSelectedItem = idSelectedItem;
        }

        /**
         * Returns false only when offline. An exception from the service is logged, empties
         * categoryList and still yields true. In either case onPostExecute rebuilds the spinner
         * from categoryList, which offline can be the list loaded for an earlier type category.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                // Offline, the fetch is skipped and categoryList is left untouched.
                if (!Toolbox.isConnected(mContext))
                {
                    Toolbox.SnackbarError(mContext, spnTypeCategoryList, getString(R.string.error_connection_internet));
                    return false;
                }
                else
                {
                    // Replaces categoryList as a whole; postLoadCategoryList reads it once this
                    // method has returned.
                    categoryList=categoryService.GetByIdTypeCategory(mIdTypeCategory);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
                // A failed fetch empties the list, so the spinner shows no categories rather than
                // those of the previous type category.
                categoryList = new ArrayList<>();
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            super.onPostExecute(success);
            // Hides the progress bar shown by the type category listener or by the add-category
            // flow before the spinner is rebuilt.
            hideProgressBar();
            postLoadCategoryList(mIdSelectedItem);
        }
    }
    /**
     * Loads the services of a category and fills the service spinner.
     */
    public class GetServiceListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Passed to ServiceService.GetByIdCategory as a string, for example "7".
         */
        private final String mIdCategory;
        private final int mIdSelectedItem;
        GetServiceListTask(String idCategory, int idSelectedItem) {
            mIdCategory = idCategory;
            mIdSelectedItem = idSelectedItem;
        }

        /**
         * Same rule as the category task: false only when offline, and true after a logged
         * exception, which empties serviceList. The service spinner is rebuilt from the current
         * serviceList either way.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                if (!Toolbox.isConnected(mContext)) {
                    // As in every task of this screen, the connection snackbar is anchored on the
                    // type category spinner.
                    Toolbox.SnackbarError(mContext, spnTypeCategoryList, getString(R.string.error_connection_internet));
                    return false;
                }
                else
                {
                    serviceList=serviceService.GetByIdCategory(mIdCategory);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
                // A failed fetch empties the list, so the spinner shows no services rather than
                // those of the previous category.
                serviceList = new ArrayList<>();
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            hideProgressBar();
            // mIdSelectedItem is 0 for a plain category selection and the new service's id after
            // CreateServiceTask.
            postLoadServiceList(mIdSelectedItem);
        }
    }

    /**
     * Runs GetGategoryListTask and waits for it; idSelectedItem is selected when positive.
     */
    private void loadCategoriesByIdTypeCategory(int idTypeCategory, int idSelectedItem)
    {
        // The int id is turned into the string the task expects, so 5 becomes "5".
        GetGategoryListTask getGategoryListTask = new GetGategoryListTask("" + idTypeCategory, idSelectedItem);
        boolean suuces = false;
        try
        {
            // get() waits until doInBackground has returned and hands back its Boolean, while the
            // spinner update follows in onPostExecute on the UI thread. Interruption and task
            // exceptions are only printed and recorded.
            suuces = getGategoryListTask.execute((Void) null).get();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    /**
     * Runs GetServiceListTask and waits for it; idSelectedItem is selected when positive.
     */
    private void loadServiceByIdCategory(int idCategory, int idSelectedItem)
    {
        // Same conversion as for categories: category 7 becomes "7" for the task.
        GetServiceListTask getServiceListTask = new GetServiceListTask("" + idCategory, idSelectedItem);
        boolean suuces = false;
        try
        {
            // Waits on the task the same way as loadCategoriesByIdTypeCategory; any failure of the
            // wait is printed and recorded and goes no further.
            suuces = getServiceListTask.execute((Void) null).get();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    /**
     * Creates a category, then reloads the category list with the new one selected.
     */
    public class CreateCategoryTask extends AsyncTask<Void, Void, String>
    {

        /**
         * Built by the add-category dialog with a name and a string type category id.
         */
        private final CategoryDto mCategoryDto;

        CreateCategoryTask(CategoryDto categoryDto) {
            mCategoryDto = categoryDto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Offline, no request is sent, and the empty result still lets onPostExecute hide the
            // progress bar.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, spnTypeCategoryList, getString(R.string.error_connection_internet));
                return "";
            }
            // The reload after a creation is driven by this handler when the answer arrives, not
            // by this task's result.
            JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    // The JSON object answer is mapped to ResponseIdDto; a non-null Id means the
                    // category was created.
                    ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                    try {
                        if (responseIdDto != null && responseIdDto.Id!=null)
                        {
                            // The type category is read from the spinner when the answer arrives,
                            // not when the dialog was confirmed. The new id goes through
                            // TryParseInt, so Id "57" reloads with category 57 selected, while an
                            // Id that parses to 0 reloads without a selection.
                            int idTypeCategory=Toolbox.getSelectedSpinnerItemId(spnTypeCategoryList);
                            loadCategoriesByIdTypeCategory(idTypeCategory,Toolbox.TryParseInt(responseIdDto.Id,0));
                        }
                        else
                        {
                            // A JSON object without Id is treated as a server error: it is
                            // recorded with the current user id, and an error dialog is posted to
                            // the UI thread.
                            Crashlytics.recordException(Toolbox.getExceptionFromMessage("CreateCategoryTask: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null"));
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // No dialog is shown once the activity is finishing, since
                                    // there would be no window left to attach it to.
                                    if ((((Activity) mContext).isFinishing())) {
                                        return;
                                    }
                                    try {
                                        Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                    } catch (Exception e) {
                                        Crashlytics.recordException(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Crashlytics.recordException(e);
                    }
                }
                @Override
                public boolean getUseSynchronousMode()
                {
                    return false;
                }
                // Both failure overloads record the failure message with Crashlytics and then
                // defer to the library's default handling; no message is shown to the user from
                // here.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(res)));
                    super.onFailure(statusCode, headers, res, t);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    // With no JSON error body, the record carries the task's name so its origin is
                    // still known.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorResponse == null ? "SalonServiceNewActivity.CreateCategoryTask" : errorResponse.toString())));
                    super.onFailure(statusCode, headers, e, errorResponse);
                }
                // A JSON array answer is ignored, with no reload and no error message.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }
            };
            // A refused connection gets the same internet-error snackbar as the offline check and
            // is not recorded; any other exception is printed and recorded.
            try
            {
                categoryService.Create(mCategoryDto, responseHandler);
            } catch (HttpHostConnectException connectException) {
                connectException.printStackTrace();
                Toolbox.SnackbarError(mContext, spnTypeCategoryList, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // Every path returns an empty string, which onPostExecute passes on without reading.
            return "";
        }

        @Override
        protected void onPostExecute(final String result)
        {
            super.onPostExecute(result);
            // The request has been sent or could not be; a successful answer reloads the list.
            hideProgressBar();
        }
    }
    /**
     * Creates a service, then reloads the service list with the new one selected.
     */
    public class CreateServiceTask extends AsyncTask<Void, Void, String> {

        /**
         * Built by the add-service dialog with a name, an int category id and active set to 1.
         */
        private final ServiceDto mServiceDto;

        CreateServiceTask(ServiceDto serviceDto) {
            mServiceDto = serviceDto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Offline, no request is sent, and the empty result still lets onPostExecute hide the
            // progress bar.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, spnTypeCategoryList, getString(R.string.error_connection_internet));
                return "";
            }
            JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    // The JSON object answer is mapped to ResponseIdDto; a non-null Id means the
                    // service was created.
                    ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                    try {
                        if (responseIdDto != null && responseIdDto.Id!=null)
                        {
                            // The category is read from its spinner when the answer arrives, so Id
                            // "31" reloads the services of the currently selected category with
                            // service 31 selected.
                            int idCategory=Toolbox.getSelectedSpinnerItemId(spnCategoryList);
                            loadServiceByIdCategory(idCategory,Toolbox.TryParseInt(responseIdDto.Id,0));
                        }
                        else
                        {
                            // Without an Id the failure is recorded with the current user id and
                            // an error dialog is posted, unless the activity is finishing.
                            Crashlytics.recordException(Toolbox.getExceptionFromMessage("CreateServiceTask: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null"));
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if ((((Activity) mContext).isFinishing())) {
                                        return;
                                    }
                                    try {
                                        Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                    } catch (Exception e) {
                                        Crashlytics.recordException(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Crashlytics.recordException(e);
                    }
                }
                @Override
                public boolean getUseSynchronousMode()
                {
                    return false;
                }
                // Failures are recorded and passed to the library's default handling, exactly as
                // in CreateCategoryTask.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(res)));
                    super.onFailure(statusCode, headers, res, t);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorResponse == null ? "SalonServiceNewActivity.CreateServiceTask" : errorResponse.toString())));
                    super.onFailure(statusCode, headers, e, errorResponse);
                }
                // A JSON array answer is ignored, with no reload and no error message.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }
            };
            try
            {
                // Exceptions from sending are handled as in CreateCategoryTask: a refused
                // connection shows the snackbar, anything else is recorded.
                serviceService.CreateService(mServiceDto, responseHandler);
            } catch (HttpHostConnectException connectException) {
                connectException.printStackTrace();
                Toolbox.SnackbarError(mContext, spnTypeCategoryList, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String result)
        {
            super.onPostExecute(result);
            // The request has been sent or could not be; a successful answer reloads the list.
            hideProgressBar();
        }
    }
    /**
     * Creates the salon service and closes the screen on success.
     */
    public class CreateSalonServiceTask extends AsyncTask<Void, Void, String> {
        /**
         * Holds the DTO built by getSalonServiceViewModel, with active already set to 1.
         */
        private final SalonServiceDto mSalonServiceDto;
        CreateSalonServiceTask(SalonServiceDto salonServiceDto) {
            this.mSalonServiceDto = salonServiceDto;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Offline, nothing is sent and the form stays as entered, so the user can save again
            // once connected.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, spnTypeCategoryList, getString(R.string.error_connection_internet));
                return "";
            }
            JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                    try {
                        // A non-null Id ends the screen:
                        // SalonServiceActivityList.reloadSalonServicesList and
                        // SalonFicheActivity.reloadSalonFiche are raised before the activity
                        // finishes.
                        if (responseIdDto != null && responseIdDto.Id!=null)
                        {
                            SalonServiceActivityList.reloadSalonServicesList = true;
                            SalonFicheActivity.reloadSalonFiche= true;
                            mActivity.finish();
                        }
                        else
                        {
                            // Without an Id the screen stays open with the form intact behind an
                            // error dialog, so the user can try again.
                            Crashlytics.recordException(Toolbox.getExceptionFromMessage("CreateSalonServiceTask: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null"));
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if ((((Activity) mContext).isFinishing())) {
                                        return;
                                    }
                                    try {
                                        Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                    } catch (Exception e) {
                                        Crashlytics.recordException(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Crashlytics.recordException(e);
                    }
                }
                @Override
                public boolean getUseSynchronousMode()
                {
                    return false;
                }
                // Failures are recorded and passed to the library's default handling; the form
                // stays open with its values.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(res)));
                    super.onFailure(statusCode, headers, res, t);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorResponse == null ? "SalonServiceNewActivity.CreateSalonServiceTask" : errorResponse.toString())));
                    super.onFailure(statusCode, headers, e, errorResponse);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }
            };
            try
            {
                // Sent through SalonServiceService.CreateSalonService with the handler above; a
                // refused connection shows the snackbar, and anything else is recorded.
                salonService.CreateSalonService(mSalonServiceDto, responseHandler);
            } catch (HttpHostConnectException connectException) {
                connectException.printStackTrace();
                Toolbox.SnackbarError(mContext, spnTypeCategoryList, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String result)
        {
            super.onPostExecute(result);
            // Hides the progress bar shown by the save button once the request has been sent or
            // could not be.
            hideProgressBar();
        }
    }

    /**
     * Runs CreateCategoryTask and waits on get(), which is why the add-category dialog calls this
     * from a new Thread; every exception from the wait is printed and recorded and goes no
     * further.
     */
    private void createCategory(CategoryDto categoryDto) {
        CreateCategoryTask task = new CreateCategoryTask(categoryDto);
        try
        {
            task.execute((Void) null).get();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    /**
     * Service counterpart of createCategory, called from the add-service dialog's thread.
     */
    private void createService(ServiceDto serviceDto) {
        CreateServiceTask task = new CreateServiceTask(serviceDto);
        try {
            task.execute((Void) null).get();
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

    /**
     * Runs CreateSalonServiceTask and waits on it from the save button's thread; exceptions are
     * printed and recorded only.
     */
    private void createSalonService(SalonServiceDto salonServiceDto)
    {
        CreateSalonServiceTask task = new CreateSalonServiceTask(salonServiceDto);
        try {
            task.execute((Void) null).get();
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

    /**
     * The Up arrow behaves like Back and closes this screen without saving; returning true marks
     * the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
