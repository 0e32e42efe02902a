package com.norbetro;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.util.PrefManager;
import com.princess.memory.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void startShowsHeaderAndPager() {
        PrefManager.getInstance(AppTestSupport.context()).putInt2("stars_earned", 7);
        PrefManager.getInstance(AppTestSupport.context()).putInt2("coins_earned", 42);
        HomeActivity home = AppTestSupport.launchHome().get();
        assertEquals("7", ((TextView) home.findViewById(R.id.numOfStarsTextView)).getText().toString());
        assertEquals("42", ((TextView) home.findViewById(R.id.coinsTextView)).getText().toString());
        RecyclerViewPager pager = (RecyclerViewPager) home.findViewById(R.id.content);
        assertEquals(7, pager.getAdapter().getItemCount());
    }
}
