package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.fragment.EMICalculatorFinance;
import com.belnevik.carmazic.fragment.FragmentDealers;
import com.belnevik.carmazic.fragment.FragmentFinance;
import com.belnevik.carmazic.fragment.FragmentMyUsedCars;
import com.belnevik.carmazic.fragment.FragmentNewCars;
import com.belnevik.carmazic.fragment.FragmentPostCar;
import com.belnevik.carmazic.fragment.FragmentUsedCars;

/**
 * Main screen: one tab a list or form. The pages follow FilterActivity's numbering of the lists,
 * so the "view_number" extra opens the same page everywhere. An admin message arrives as "title"
 * and "body" extras and is shown in a dialog.
 */
public class MainActivity extends AppCompatActivity {
    private static final String[] TITLES = {"Dealers", "Used Cars", "New Cars", "My Used Cars",
            "Finance", "EMI Calculator", "Post Car"};

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new FragmentDealers();
                    case 1:
                        return new FragmentUsedCars();
                    case 2:
                        return new FragmentNewCars();
                    case 3:
                        return new FragmentMyUsedCars();
                    case 4:
                        return new FragmentFinance();
                    case 5:
                        return new EMICalculatorFinance();
                    default:
                        return new FragmentPostCar();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        viewPager.setCurrentItem(intent.getIntExtra("view_number", 0));

        if (intent.hasExtra("title") && intent.hasExtra("body")) {
            new MaterialDialog.Builder(this)
                    .title(intent.getStringExtra("title"))
                    .content(intent.getStringExtra("body"))
                    .positiveText(R.string.dialog_ok)
                    .build()
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_post_car) {
            startActivity(new Intent(this, PostBrandSelectActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
