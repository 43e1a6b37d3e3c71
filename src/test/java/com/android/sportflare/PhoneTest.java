package com.android.sportflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sportflare.model.Channel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.main_listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsEveryBaseChannelWithAHeaderAboveEachCategory() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Channel[] base = new Gson().fromJson(new InputStreamReader(activity.getAssets().open("channels_base.json")), Channel[].class);

        RecyclerView list = list(activity);
        assertEquals(base.length, list.getAdapter().getItemCount());
        String previousCategory = null;
        for (int i = 0; i < base.length; i++) {
            assertEquals(base[i].getDescription(), text(list, i, R.id.description));
            assertEquals(base[i].getCode(), text(list, i, R.id.code));
            View header = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.category_title);
            boolean first = !base[i].getCategory().getId().equals(previousCategory);
            assertEquals("header at " + i, first, header.getHeight() > 0);
            previousCategory = base[i].getCategory().getId();
        }
        assertEquals("Football", text(list, 0, R.id.category_title));
    }
}
