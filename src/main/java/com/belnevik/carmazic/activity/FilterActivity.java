/*
 * Lets the user tick values in up to ten car-search categories and returns them to the calling
 * activity as one Filters object. Each category pairs a tab TextView with a checkbox ListView, and
 * only the selected pair's list is shown at a time. Fuel, colour, year and transmission are filled
 * from string-array resources, while brand and state come from VolleySingleton when the screen
 * opens. Model, variant, city and location are fetched only when their tab is opened after the
 * parent category changed. The "view_number" extra picks which categories appear, and Apply sends
 * every adapter's getDataListString() list back with result code 1110.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevik.carmazic.R;
import com.belnevik.carmazic.adapter.ListViewCheckboxAdapter;
import com.belnevik.carmazic.model.CheckboxModel;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.network.ResultListener;
import com.belnevik.carmazic.network.VolleySingleton;

import java.util.Arrays;
import java.util.List;

/**
 * One instance serves as the item-click listener for all ten lists and the click listener for all
 * ten tabs, and it tells them apart by view id.
 */
public class FilterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Stays null when the launching intent has no "view_number" extra; the extra must be an
     * Integer or the cast in onCreate throws.
     */
    private Integer viewNumber = null;
    /**
     * Dirty flags for the two dependent chains, brand to model to variant and state to city to
     * location. A flag is set when its list is clicked and cleared once the child request is sent,
     * so reopening a child tab does not refetch while the parent is unchanged.
     */
    private Boolean brandChanged = false;
    private Boolean modelChanged = false;
    private Boolean stateChanged = false;
    private Boolean cityChanged = false;

    /**
     * These six adapters start empty; the brand and state adapters are filled from network
     * callbacks and the other four on demand by the load methods.
     */
    ListViewCheckboxAdapter brandAdapter = null;
    ListViewCheckboxAdapter modelAdapter = null;
    ListViewCheckboxAdapter variantAdapter = null;
    ListViewCheckboxAdapter stateAdapter = null;
    ListViewCheckboxAdapter cityAdapter = null;
    ListViewCheckboxAdapter locationAdapter = null;

    /**
     * These four adapters are filled from string-array resources in their init methods and never
     * reloaded.
     */
    ListViewCheckboxAdapter fuelAdapter = null;
    ListViewCheckboxAdapter colourAdapter = null;
    ListViewCheckboxAdapter yearAdapter = null;
    ListViewCheckboxAdapter transmissionAdapter = null;

    ListView brandListView = null;
    ListView modelListView = null;
    ListView variantListView = null;
    ListView stateListView = null;
    ListView cityListView = null;
    ListView locationListView = null;
    ListView yearListView = null;
    ListView fuelListView = null;
    ListView colourListView = null;
    ListView transmissionListView = null;

    /**
     * Tab headers; a click on one makes its list the visible one through switchViewSelection.
     */
    TextView brandTextView = null;
    TextView modelTextView = null;
    TextView variantTextView = null;
    TextView stateTextView = null;
    TextView cityTextView = null;
    TextView locationTextView = null;
    TextView yearTextView = null;
    TextView fuelTextView = null;
    TextView colourTextView = null;
    TextView transmissionTextView = null;
    /**
     * The tab and list currently shown; both must be non-null before switchViewSelection runs,
     * which onCreate ensures by calling initialWithBrand or initialWithState in every switch
     * branch.
     */
    View selectedTextView = null;
    View selectedListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("view_number")) {
            // getSerializableExtra is read and cast, so the caller must put the value as an
            // Integer.
            viewNumber =  (Integer) intent.getSerializableExtra("view_number");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was installed on the line before;
        // the up arrow is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initViews must run before initAdapters, which attaches adapters to the list views it
        // finds. Both must run before the switch, whose network callbacks write into the adapters.
        initViews();
        initAdapters();


        // A missing view number falls through to the default layout
        switch (viewNumber == null ? -1 : viewNumber) {
            // View number 0 is the location-only mode: the vehicle categories are hidden, and
            // state is the only root list loaded and the first list selected.
            case 0: {
                brandListView.setVisibility(View.GONE);
                modelListView.setVisibility(View.GONE);
                variantListView.setVisibility(View.GONE);
                yearListView.setVisibility(View.GONE);
                fuelListView.setVisibility(View.GONE);
                colourListView.setVisibility(View.GONE);
                transmissionListView.setVisibility(View.GONE);

                brandTextView.setVisibility(View.GONE);
                modelTextView.setVisibility(View.GONE);
                variantTextView.setVisibility(View.GONE);
                yearTextView.setVisibility(View.GONE);
                fuelTextView.setVisibility(View.GONE);
                colourTextView.setVisibility(View.GONE);
                transmissionTextView.setVisibility(View.GONE);

                stateListView.setVisibility(View.VISIBLE);

                // The callback fills the list once the request answers, after onCreate has
                // returned; until then the state list is visible but empty.
                VolleySingleton.getInstance().getStates(this, new ResultListener<List<String>>() {
                    @Override
                    public void getResult(List<String> results) {
                        stateAdapter.setDataList(results);
                    }
                });
                initialWithState();
                break;
            }
            // View number 2 is the vehicle-only mode: state, city, location, year and colour are
            // hidden, and brand is loaded and selected first.
            case 2: {
                stateListView.setVisibility(View.GONE);
                cityListView.setVisibility(View.GONE);
                locationListView.setVisibility(View.GONE);
                yearListView.setVisibility(View.GONE);
                colourListView.setVisibility(View.GONE);

                stateTextView.setVisibility(View.GONE);
                cityTextView.setVisibility(View.GONE);
                locationTextView.setVisibility(View.GONE);
                yearTextView.setVisibility(View.GONE);
                colourTextView.setVisibility(View.GONE);

                brandListView.setVisibility(View.VISIBLE);

                VolleySingleton.getInstance().getBrands(this, new ResultListener<List<String>>() {
                    @Override
                    public void getResult(List<String> results) {
                        brandAdapter.setDataList(results);
                    }
                });
                initialWithBrand();
                break;
            }
            // Any other number, or a missing one, keeps every category, loads both root lists and
            // opens on the brand tab.
            default: {
                brandListView.setVisibility(View.VISIBLE);

                VolleySingleton.getInstance().getBrands(this, new ResultListener<List<String>>() {
                    @Override
                    public void getResult(List<String> results) {
                        brandAdapter.setDataList(results);
                    }
                });

                VolleySingleton.getInstance().getStates(this, new ResultListener<List<String>>() {
                    @Override
                    public void getResult(List<String> results) {
                        stateAdapter.setDataList(results);
                    }
                });

                initialWithBrand();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that the home and apply branches report the item as handled; only
        // other items defer to the superclass.
        boolean returnValue = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Finishing without setResult leaves the caller with the default canceled result.
            finish();
        } else if (id == R.id.action_apply) {
            // Every category is copied, including those hidden by the view number; a hidden
            // category's adapter was never filled or clicked, so its list is whatever
            // getDataListString() gives for an untouched adapter.
            Filters filters = new Filters();
            filters.setBrand(brandAdapter.getDataListString());
            filters.setModel(modelAdapter.getDataListString());
            filters.setVariant(variantAdapter.getDataListString());
            filters.setState(stateAdapter.getDataListString());
            filters.setCity(cityAdapter.getDataListString());
            filters.setLocation(locationAdapter.getDataListString());
            filters.setYear(yearAdapter.getDataListString());
            filters.setFuel(fuelAdapter.getDataListString());
            filters.setColour(colourAdapter.getDataListString());
            filters.setTransmission(transmissionAdapter.getDataListString());

            Intent output = new Intent();
            output.putExtra("kresult", filters);

            // view_number is echoed back only when it arrived, so the caller can tell which mode
            // produced these filters.
            if(viewNumber != null) output.putExtra("view_number", viewNumber);
            // The caller must compare the result code against 1110 and read the "kresult" extra,
            // which holds the Filters object.
            setResult(1110, output);
            finish();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Every id is looked up in activity_filter, so setContentView must already have run. All ten
     * tabs share this activity as their click listener, and onClick dispatches on the tab's id.
     */
    private void initViews() {
        brandListView = (ListView) findViewById(R.id.list_brand);
        modelListView = (ListView) findViewById(R.id.list_model);
        variantListView = (ListView) findViewById(R.id.list_variant);
        stateListView = (ListView) findViewById(R.id.list_state);
        cityListView = (ListView) findViewById(R.id.list_city);
        locationListView = (ListView) findViewById(R.id.list_location);
        yearListView = (ListView) findViewById(R.id.list_year);
        fuelListView = (ListView) findViewById(R.id.list_fuel);
        colourListView = (ListView) findViewById(R.id.list_colour);
        transmissionListView = (ListView) findViewById(R.id.list_transmission);

        brandTextView = (TextView) findViewById(R.id.filter_brand);
        modelTextView = (TextView) findViewById(R.id.filter_model);
        variantTextView = (TextView) findViewById(R.id.filter_variant);
        stateTextView = (TextView) findViewById(R.id.filter_state);
        cityTextView = (TextView) findViewById(R.id.filter_city);
        locationTextView = (TextView) findViewById(R.id.filter_location);
        yearTextView = (TextView) findViewById(R.id.filter_year);
        fuelTextView = (TextView) findViewById(R.id.filter_fuel);
        colourTextView = (TextView) findViewById(R.id.filter_colour);
        transmissionTextView = (TextView) findViewById(R.id.filter_transmission);

        brandTextView.setOnClickListener(this);
        modelTextView.setOnClickListener(this);
        variantTextView.setOnClickListener(this);
        stateTextView.setOnClickListener(this);
        cityTextView.setOnClickListener(this);
        locationTextView.setOnClickListener(this);
        yearTextView.setOnClickListener(this);
        fuelTextView.setOnClickListener(this);
        colourTextView.setOnClickListener(this);
        transmissionTextView.setOnClickListener(this);
    }

    /**
     * These two set the starting selection without changing visibility. onCreate makes the chosen
     * list visible itself, and the first tab click then hides it through switchViewSelection.
     */
    private void initialWithBrand() {
        selectedTextView = brandTextView;
        selectedListView = brandListView;
    }
    private void initialWithState() {
        selectedTextView = stateTextView;
        selectedListView = stateListView;
    }

    /**
     * The four fixed lists come first and get their data at once. The six remaining adapters are
     * only attached here and stay empty until network results arrive.
     */
    private void initAdapters() {
        initFuelAdapter();
        initColourAdapter();
        initYearAdapter();
        initTransmissionAdapter();

        brandAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        brandListView.setAdapter(brandAdapter);
        brandListView.setOnItemClickListener(this);
        // Lets the row contents take focus, so the checkbox inside each row can be reached.
        brandListView.setItemsCanFocus(true);

        modelAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        modelListView.setAdapter(modelAdapter);
        modelListView.setOnItemClickListener(this);
        modelListView.setItemsCanFocus(true);

        variantAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        variantListView.setAdapter(variantAdapter);
        variantListView.setOnItemClickListener(this);
        variantListView.setItemsCanFocus(true);

        stateAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        stateListView.setAdapter(stateAdapter);
        stateListView.setOnItemClickListener(this);
        stateListView.setItemsCanFocus(true);

        cityAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(this);
        cityListView.setItemsCanFocus(true);

        locationAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        locationListView.setAdapter(locationAdapter);
        locationListView.setOnItemClickListener(this);
        locationListView.setItemsCanFocus(true);
    }

    /**
     * Same wiring as the other fixed lists. Setting the data after setAdapter instead of before
     * makes no difference, because the list draws the adapter's current contents.
     */
    public void initFuelAdapter() {
        fuelAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        fuelListView.setAdapter(fuelAdapter);
        fuelListView.setOnItemClickListener(this);

        // The options come from the fuel_types array resource, so changing the choices needs no
        // code change here.
        String[] fuelArray = getApplicationContext().getResources().getStringArray(R.array.fuel_types);
        fuelAdapter.setDataList(Arrays.asList(fuelArray));
        fuelListView.setItemsCanFocus(true);
    }

    public void initColourAdapter() {
        String[] colourArray = getApplicationContext().getResources().getStringArray(R.array.colour_types);
        colourAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        colourListView.setAdapter(colourAdapter);
        colourListView.setOnItemClickListener(this);
        colourAdapter.setDataList(Arrays.asList(colourArray));
        colourListView.setItemsCanFocus(true);
    }

    public void initYearAdapter() {
        String[] yearArray = getApplicationContext().getResources().getStringArray(R.array.year_types);
        yearAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        yearListView.setAdapter(yearAdapter);
        yearListView.setOnItemClickListener(this);
        yearAdapter.setDataList(Arrays.asList(yearArray));
        yearListView.setItemsCanFocus(true);
    }

    public void initTransmissionAdapter() {
        String[] transmissionArray = getApplicationContext().getResources().getStringArray(R.array.transmission_types);
        transmissionAdapter = new ListViewCheckboxAdapter(this, R.layout.checkbox_model_item);
        transmissionListView.setAdapter(transmissionAdapter);
        transmissionListView.setOnItemClickListener(this);
        transmissionAdapter.setDataList(Arrays.asList(transmissionArray));
        transmissionListView.setItemsCanFocus(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row's checkbox carries its CheckboxModel as its tag. The model is toggled first and
        // the checkbox is then set from it, so the view always matches the model even when the tap
        // lands outside the box.
        CheckboxModel checkboxModel = (CheckboxModel) view.findViewById(R.id.mCheckBox).getTag();
        checkboxModel.toggle();
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.mCheckBox);
        checkBox.setChecked(checkboxModel.isSelected());

        // Only the two dependent chains react; a click on variant, location, year, fuel, colour or
        // transmission changes just the ticked state.
        switch (parent.getId()) {
            // A brand click drops all models and variants. For example, after ticking one brand
            // the brand list's getDataListString() has size 1, so the model tab appears; unticking
            // it drops the size to 0 and hides the model tab again.
            case R.id.list_brand: {
                brandChanged = true;
                // Cleared because the model list was just emptied, so opening the variant tab
                // should not ask for variants of models that are no longer listed.
                modelChanged = false;

                modelAdapter.clear();
                variantAdapter.clear();

                variantTextView.setVisibility(View.GONE);
                if (brandAdapter.getDataListString().size() > 0) {
                    modelTextView.setVisibility(View.VISIBLE);
                } else {
                    modelTextView.setVisibility(View.GONE);
                }

                break;
            }
            // A model click only drops variants, and the variant tab shows while the model list's
            // getDataListString() is not empty.
            case R.id.list_model: {
                modelChanged = true;

                variantAdapter.clear();
                if (modelAdapter.getDataListString().size() > 0) {
                    variantTextView.setVisibility(View.VISIBLE);
                } else {
                    variantTextView.setVisibility(View.GONE);
                }

                break;
            }
            case R.id.list_variant: {
                break;
            }
            // Mirrors the brand case for the state, city and location chain.
            case R.id.list_state: {
                stateChanged = true;
                cityChanged = false;

                cityAdapter.clear();
                locationAdapter.clear();

                locationTextView.setVisibility(View.GONE);
                if (stateAdapter.getDataListString().size() > 0) {
                    cityTextView.setVisibility(View.VISIBLE);
                } else {
                    cityTextView.setVisibility(View.GONE);
                }

                break;
            }
            // Mirrors the model case: city changes drop locations, and the location tab shows
            // while the city list's getDataListString() is not empty.
            case R.id.list_city: {
                cityChanged = true;

                locationAdapter.clear();
                if (cityAdapter.getDataListString().size() > 0) {
                    locationTextView.setVisibility(View.VISIBLE);
                } else {
                    locationTextView.setVisibility(View.GONE);
                }

                break;
            }
            case R.id.list_location: {
                break;
            }
            case R.id.list_year: {
                break;
            }
            case R.id.list_fuel: {
                break;
            }
            case R.id.list_colour: {
                break;
            }
            case R.id.list_transmission: {
                break;
            }
            default: {
                // Reached only for a list id not named above, which none of the ten lists in this
                // activity use.
                Toast.makeText(this, "none", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filter_brand: {
                switchViewSelection(brandTextView, brandListView);
                break;
            }
            case R.id.filter_model: {
                switchViewSelection(modelTextView, modelListView);
                // The tab switch happens first, so the model list is already visible while its
                // fetch runs, and it stays empty until the callback arrives.
                loadModels();
                break;
            }
            case R.id.filter_variant: {
                switchViewSelection(variantTextView, variantListView);
                loadVariants();
                break;
            }
            case R.id.filter_state: {
                switchViewSelection(stateTextView, stateListView);
                break;
            }
            case R.id.filter_city: {
                switchViewSelection(cityTextView, cityListView);
                loadCities();
                break;
            }
            case R.id.filter_location: {
                switchViewSelection(locationTextView, locationListView);
                loadLocations();
                break;
            }
            case R.id.filter_year: {
                switchViewSelection(yearTextView, yearListView);
                // Besides hiding the previously selected list, this hides the brand list whichever
                // list was selected before.
                brandListView.setVisibility(View.GONE);
                break;
            }
            case R.id.filter_fuel: {
                switchViewSelection(fuelTextView, fuelListView);
                break;
            }
            case R.id.filter_colour: {
                switchViewSelection(colourTextView, colourListView);
                break;
            }
            case R.id.filter_transmission: {
                switchViewSelection(transmissionTextView, transmissionListView);
                break;
            }
        }
    }

    /**
     * Hides the old list and clears the old tab's highlight before swapping in the new pair.
     * Clicking the tab that is already selected hides and then shows the same list, so it ends up
     * visible and highlighted.
     */
    private void switchViewSelection(TextView textView, ListView listView) {
        selectedListView.setVisibility(View.GONE);
        selectedTextView.setBackgroundColor(Color.TRANSPARENT);

        selectedListView = listView;
        selectedTextView = textView;

        selectedListView.setVisibility(View.VISIBLE);
        // The tab is made visible too, in case it was hidden by a view number or a parent list's
        // change.
        selectedTextView.setVisibility(View.VISIBLE);
        selectedTextView.setBackgroundResource(R.color.white);
    }

    /**
     * Sends the brand list's getDataListString() to the server only when brands changed since the
     * last fetch. The results replace the model list whenever they arrive.
     */
    private void loadModels() {
        if(brandChanged) {
            List<String> brands = brandAdapter.getDataListString();
            VolleySingleton.getInstance().getModels(FilterActivity.this, brands, new ResultListener<List<String>>() {
                @Override
                public void getResult(List<String> results) {
                    modelAdapter.setDataList(results);
                }
            });
            // Cleared when the request is sent, not when it returns, so a second tap on the model
            // tab before the answer does not send another request.
            brandChanged = false;
        }
    }

    /**
     * Variants are requested with both the brand and the model lists, and only after a model click
     * has set modelChanged.
     */
    private void loadVariants() {
        if(modelChanged) {
            List<String> brands = brandAdapter.getDataListString();
            List<String> models = modelAdapter.getDataListString();
            VolleySingleton.getInstance().getVariants(FilterActivity.this, brands, models, new ResultListener<List<String>>() {
                @Override
                public void getResult(List<String> results) {
                    variantAdapter.setDataList(results);
                }
            });
            modelChanged = false;
        }
    }

    /**
     * Same pattern as loadModels: cities are fetched for the state list's getDataListString() only
     * when states changed.
     */
    private void loadCities() {
        if(stateChanged) {
            List<String> states = stateAdapter.getDataListString();
            VolleySingleton.getInstance().getCities(FilterActivity.this, states, new ResultListener<List<String>>() {
                @Override
                public void getResult(List<String> results) {
                    cityAdapter.setDataList(results);
                }
            });
            stateChanged = false;
        }
    }

    /**
     * Same pattern as loadVariants: locations are requested with both the state and city lists,
     * then the flag is cleared at send time.
     */
    private void loadLocations() {
        if(cityChanged) {
            List<String> states = stateAdapter.getDataListString();
            List<String> cities = cityAdapter.getDataListString();
            VolleySingleton.getInstance().getLocations(FilterActivity.this, states, cities, new ResultListener<List<String>>() {
                @Override
                public void getResult(List<String> results) {
                    locationAdapter.setDataList(results);
                }
            });
            cityChanged = false;
        }
    }
}
