/*
 * Edits or creates a consignee address through a form of text fields plus three cascading
 * province, city and district spinners backed by a local region database. onCreate reads the mode
 * and any existing consignee from the intent, builds the views, then loads provinces. Each
 * spinner's selection listener records the chosen code and name and loads the next level, so a
 * province choice drives the city list and a city choice drives the district list. Saving
 * validates the fields, posts them on a background AsyncTask, and on success returns a rebuilt
 * Consignee to the caller with the mode as the result code.
 */
package net.teldemex.tg.function.adress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.datasource.OperaAddressDataSource;
import net.teldemex.tg.service.model.CityData;
import net.teldemex.tg.service.model.Consignee;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 收货地址编辑，新增界面
 */
public class AddConsigneeActivity extends BaseActivity
{
    private Spinner provinceSpinner = null;

    private Spinner citySpinner = null;

    private Spinner districtSpinner = null;

    private EditText nameEdit = null;

    private EditText phoneEdit = null;

    private EditText addressEdit = null;

    private EditText zipEdit = null;

    private RegionDbHelper regionDbHelper;

    private List<CityData> provinces;

    private List<CityData> cities;

    private List<CityData> districts;

    /**
     * The six code and name fields hold the current spinner choices; only the selection listeners
     * set them, and they are read when the form is posted and when the result Consignee is built.
     */
    private String provinceCode = null;

    private String provinceName = null;

    private String cityCode = null;

    private String cityName = null;

    private String districtCode = null;

    private String districtName = null;

    private Button saveButton;

    /**
     * Server id of the address being edited; it is set only in mode 3, and only when it is set
     * does the save request carry an id parameter.
     */
    private String consigneeId;

    /**
     * Mode read from the intent: 3 edits and any other value adds; it is also the result code
     * passed to setResult on success.
     */
    private int type; // 提交表单的类型

    /**
     * Null when adding from scratch; otherwise its fields prefill the form and its region_loc
     * codes are reapplied to the spinners as each level loads.
     */
    private Consignee consignee; // 地址数据

    /**
     * Non-cancelable so the user cannot dismiss it while the save request runs; it is shown in
     * onPreExecute and cancelled at the end of handleResult.
     */
    private ProgressDialog savingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.activity_edit_address);
        // Defaults to 2 when the caller passes no mode; only 3 switches the title to editing.
        type = getIntent().getIntExtra("net.teldemex.tg.intent.extra.TYPE", 2);
        if (type == 3)
        {
            super.setTitleText(R.string.edit_address);
        }
        else
        {
            super.setTitleText(R.string.add_address);
        }
        consignee = (Consignee) getIntent().getSerializableExtra(
                "net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
        // Views must exist before initData, because loading provinces sets a spinner adapter and
        // fillForm writes into the text fields.
        initViews();
        initData();
    }

    private void initViews()
    {
        provinceSpinner = (Spinner) findViewById(R.id.province);
        citySpinner = (Spinner) findViewById(R.id.city);
        districtSpinner = (Spinner) findViewById(R.id.district);

        nameEdit = (EditText) findViewById(R.id.name);
        phoneEdit = (EditText) findViewById(R.id.phone_number);
        addressEdit = (EditText) findViewById(R.id.address);
        zipEdit = (EditText) findViewById(R.id.zipcode);

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new SaveClickListener());
        savingDialog = new ProgressDialog(AddConsigneeActivity.this);
        savingDialog.setMessage(getString(R.string.saving_address));
        savingDialog.setCancelable(false);

    }

    private void initData()
    {
        // 首先初始化省市区数据
        provinces = new ArrayList<CityData>();
        cities = new ArrayList<CityData>();
        districts = new ArrayList<CityData>();

        regionDbHelper = new RegionDbHelper(this);
        // In mode 3 the consignee extra must be present because its id is read here; other modes
        // leave consigneeId null, so a prefilled copy still saves as a new address.
        if (type == 3)
        {
            consigneeId = consignee.id;
        }
        // Provinces are loaded before fillForm so that the stored province code can be found in
        // the list and selected.
        loadProvinces();
        fillForm();

    }

    private void fillForm()
    {
        if (null != consignee)
        {
            nameEdit.setText("" + consignee.name);
            phoneEdit.setText("" + consignee.phone);
            addressEdit.setText("" + consignee.address);
            zipEdit.setText("" + consignee.zip);
            // The first comma-separated token of region_loc is the province code; the city and
            // district tokens are applied later by loadCities and loadDistricts, once those lists
            // exist.
            String[] location = consignee.region_loc.split(",");
            // The province is selected only when indexOf finds a matching entry; otherwise the
            // spinner stays on its first item.
            if (provinces.indexOf(new CityData(location[0])) != -1)
            {
                provinceSpinner.setSelection(provinces.indexOf(new CityData(
                        location[0])));
            }

        }
    }

    @Override
    protected void onTopNavClick(int id)
    {
        if (id == NAV_BACK)
        {
            finish();
        }
    }

    public void loadProvinces()
    {
        loadRegions("select * from province", null, provinces);
        provinceSpinner.setAdapter(createSpinnerAdapter(provinces));
        // When the spinner reports its selection, including the initial one,
        // ProvinceSelectedListener loads that province's cities, which in turn leads to the
        // district load.
        provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener());

    }

    public void loadCities(String parentCode)
    {
        loadRegions("select * from city where pcode=?",
                new String[] { parentCode }, cities);
        citySpinner.setAdapter(createSpinnerAdapter(cities));
        citySpinner.setOnItemSelectedListener(new CitySelectedListener());
        // The stored city is reapplied on every city load, looked up in the list just filled for
        // the current province; another province's list lacks it and keeps its first entry.
        if (null != consignee)
        {
            if (consignee.region_loc.split(",").length > 1
                    && cities.indexOf(new CityData(consignee.region_loc.split(",")[1])) != -1)
            {
                citySpinner.setSelection(cities.indexOf(new CityData(
                        consignee.region_loc.split(",")[1])));
            }

        }

    }

    public void loadDistricts(String parentCode)
    {
        loadRegions("select * from district where pcode=?",
                new String[] { parentCode }, districts);
        districtSpinner.setAdapter(createSpinnerAdapter(districts));
        districtSpinner.setOnItemSelectedListener(new DistrictSelectedListener());
        if (null != consignee)
        {
            // Same pattern as for cities: the stored district, the third region_loc token, is
            // selected only when that token exists and is found in the freshly loaded list.
            if (consignee.region_loc.split(",").length > 2
                    && districts.indexOf(new CityData(consignee.region_loc.split(",")[2])) != -1)
            {
                districtSpinner.setSelection(districts.indexOf(new CityData(
                        consignee.region_loc.split(",")[2])));
            }

        }
    }

    /**
     * Fills regions in place from the region database, one CityData per row holding its code and
     * name, so callers must pass the list that the matching spinner and listener index into.
     */
    private void loadRegions(String sql, String[] args, List<CityData> regions)
    {
        regionDbHelper.open();
        SQLiteDatabase db = regionDbHelper.getDatabase();
        // Cleared first so that each load replaces the previous level's entries instead of
        // appending to them.
        regions.clear();

        try
        {
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext())
            {
                // The code is found by column name but the name bytes by the fixed index 2, so the
                // region tables must keep the name blob in their third column.
                String code = cursor.getString(cursor.getColumnIndex("code"));
                // region names are stored as GBK-encoded blobs
                byte[] bytes = cursor.getBlob(2);
                String name = new String(bytes, "gbk");
                CityData region = new CityData();
                region.setName(name);
                region.setCode(code);
                regions.add(region);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // A failed query or decode is only printed; the list keeps whatever rows were added
            // before the failure, possibly none, and the spinner is still built from it.
            e.printStackTrace();
        }
        // The database and helper are closed after every load, and the next load reopens them
        // through open().
        db.close();
        regionDbHelper.close();
    }

    /**
     * Adapter positions match list indices, which is what lets the selection listeners read the
     * chosen entry with get(position).
     */
    private ArrayAdapter<String> createSpinnerAdapter(List<CityData> regions)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, extractNames(regions));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private static List<String> extractNames(List<CityData> regions)
    {
        List<String> names = new ArrayList<String>();
        for (CityData region : regions)
        {
            names.add(region.getName());
        }
        return names;
    }

    /**
     * Posts the address on a background thread: onPreExecute shows the saving dialog,
     * doInBackground calls submitAddress, and onPostExecute hands the returned code to
     * handleResult on the UI thread.
     */
    class SaveAddressTask extends AsyncTask<List<NameValuePair>, Integer, String>
    {
        private Context context;

        private OperaAddressDataSource dataSource;

        public SaveAddressTask(Context _context)
        {
            context = _context;
        }

        @Override
        protected void onPreExecute()
        {
            savingDialog.show();
        }

        @SafeVarargs
        @Override
        protected final String doInBackground(List<NameValuePair>... params)
        {
            return submitAddress(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            handleResult(result);
        }

        protected String submitAddress(List<NameValuePair>... args)
        {
            // The click listener always passes one parameter list; if none were passed, the
            // repository would receive null.
            List<NameValuePair> params = args.length > 0 ? args[0] : null;
            DataRepository repository = DataRepository.getInstance(context);
            // Kept in a field because handleResult later reads its addressId on success and its
            // errcode on failure.
            dataSource = repository.getOperaAddress(params);
            return dataSource.code;
        }

        protected void handleResult(String code)
        {
            if (code.equals("ok"))
            {
                // The returned Consignee is rebuilt from the form and the listener fields rather
                // than from the intent extra, and it takes its id from the server response.
                Consignee consignee = new Consignee();
                consignee.id = dataSource.addressId;
                consignee.name = nameEdit.getText().toString();

                consignee.phone = phoneEdit.getText().toString();
                consignee.address = addressEdit.getText().toString();
                consignee.zip = zipEdit.getText().toString();
                // region joins the three names with spaces for display, while region_loc joins the
                // codes with commas, in the same order that fillForm and the load methods split
                // them.
                consignee.region = provinceName + " " + cityName + " "
                        + districtName;
                consignee.region_loc = provinceCode + "," + cityCode + ","
                        + districtCode;
                Intent intent = new Intent(context, ConsigneeList.class);
                intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE", consignee);
                // Because the mode is the result code, the list screen can tell an added address
                // (2) from an edited one (3).
                setResult(type, intent);
                AddConsigneeActivity.this.finish();

            }
            else if (code.equals("server.netover"))
            {
                // A network failure gets its own message; every other code is shown through the
                // message looked up for the server errcode.
                CommonUtils.showToast(context, R.string.error_netover,
                        Toast.LENGTH_SHORT);
            }
            else
            {
                ErrorMessages errorMessages = new ErrorMessages();
                CommonUtils.showToast(context,
                        errorMessages.lookup(dataSource.errcode),
                        Toast.LENGTH_SHORT);
            }

            // Runs in every branch, including after finish() on success, so the dialog is
            // dismissed whatever the outcome.
            savingDialog.cancel();
        }
    }

    class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                int position, long id)
        {
            // The province code becomes the parent code for the city query; provinceCode and
            // provinceName are read again when saving.
            String parentCode = provinces.get(position).getCode();
            provinceName = provinces.get(position).getName();
            provinceCode = parentCode;
            loadCities(parentCode);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0){}
    }

    class CitySelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                int position, long id)
        {
            String parentCode = cities.get(position).getCode();
            cityName = cities.get(position).getName();
            cityCode = parentCode;
            // Cleared so a city with no districts does not submit the previous city's district
            // code or name.
            districtCode = "";
            districtName = "";
            // Loading districts replaces the district adapter, whose listener then sets
            // districtCode and districtName for the first or the stored district.
            loadDistricts(parentCode);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0){}
    }

    class DistrictSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                int position, long id)
        {
            // Recorded both for the request parameter and for the region fields of the returned
            // Consignee.
            districtName = districts.get(position).getName();
            districtCode = districts.get(position).getCode();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0){}
    }

    class SaveClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Checks run in order and stop at the first failure, each showing one toast: name 2 to
            // 15 characters, phone at least 7, address 5 to 60, zip exactly 6. For example, a
            // one-character name passes the empty check and fails the length check.
            if (nameEdit.getText().toString().length() < 1)
            {
                CommonUtils.showToast(AddConsigneeActivity.this,
                        getString(R.string.address_name_empty),
                        Toast.LENGTH_LONG);
            }
            else if (nameEdit.getText().toString().length() > 15
                    || nameEdit.getText().toString().length() < 2)
            {
                CommonUtils.showToast(AddConsigneeActivity.this,
                        getString(R.string.address_name_length_invalid),
                        Toast.LENGTH_LONG);
            }
            else if (phoneEdit.getText().toString().length() < 1)
            {
                CommonUtils.showToast(AddConsigneeActivity.this,
                        getString(R.string.address_phone_number_empty),
                        Toast.LENGTH_LONG);
            }
            else if (phoneEdit.getText().toString().length() < 7)
            {
                CommonUtils.showToast(AddConsigneeActivity.this,
                        getString(R.string.address_phone_length_invalid),
                        Toast.LENGTH_LONG);
            }
            else if (addressEdit.getText().toString().length() < 1)
            {
                CommonUtils.showToast(AddConsigneeActivity.this,
                        getString(R.string.address_empty), Toast.LENGTH_LONG);
            }
            else if (addressEdit.getText().toString().length() < 5
                    || addressEdit.getText().toString().length() > 60)
            {
                CommonUtils.showToast(AddConsigneeActivity.this,
                        getString(R.string.address_length_invalid),
                        Toast.LENGTH_LONG);
            }
            else if (zipEdit.getText().toString().length() < 1)
            {
                CommonUtils.showToast(AddConsigneeActivity.this,
                        getString(R.string.zipcode_empty), Toast.LENGTH_LONG);
            }
            else if (zipEdit.getText().toString().length() != 6)
            {
                CommonUtils.showToast(AddConsigneeActivity.this,
                        getString(R.string.zipcode_length_invalid),
                        Toast.LENGTH_LONG);
            }
            else
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("province", provinceCode));
                params.add(new BasicNameValuePair("city", cityCode));
                // The district code is sent under the key "country".
                params.add(new BasicNameValuePair("country", districtCode));
                params.add(new BasicNameValuePair("name", nameEdit.getText()
                        .toString()));
                params.add(new BasicNameValuePair("phone", phoneEdit.getText()
                        .toString()));
                params.add(new BasicNameValuePair("address", addressEdit
                        .getText().toString()));
                params.add(new BasicNameValuePair("zip", zipEdit.getText()
                        .toString()));
                // Sent only in mode 3, where consigneeId is set; adds and copies post without an
                // id.
                if (null != consigneeId)
                {
                    params.add(new BasicNameValuePair("id", consigneeId));
                }
                new SaveAddressTask(AddConsigneeActivity.this).execute(params);
            }
        }

    }

}
