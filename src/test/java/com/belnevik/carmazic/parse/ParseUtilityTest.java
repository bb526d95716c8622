package com.belnevik.carmazic.parse;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.config.Utility;
import com.belnevik.carmazic.model.UsedCar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The lists rest on ParseUtility: a broken listing is skipped, the rest is kept.
 */
public class ParseUtilityTest extends AppTestBase {

    @Test
    public void skipsABrokenListingAndKeepsTheRest() throws Exception {
        signIn();
        // The stand-in's own answer, with one listing broken: no dealer.
        URL url = new URL(UrlConfig.getUsedCarApiUrl(null, 1));
        JSONObject answer = new JSONObject(Utility.getStringFromInputStream(url.openStream()));
        JSONArray data = answer.getJSONArray("data");
        data.getJSONObject(1).remove("dealer");
        data.getJSONObject(2).getJSONObject("vehicle").put("colour", JSONObject.NULL);
        data.getJSONObject(2).put("colour", "");

        List<UsedCar> cars = ParseUtility.parseUsedCarJSONResponse(answer);
        assertEquals(3, cars.size());
        assertEquals(Long.valueOf(101), cars.get(0).id);
        assertEquals(Long.valueOf(103), cars.get(1).id);
        // No colour of its own, and none from its vehicle.
        assertNull(cars.get(1).colour);

        assertEquals(0, ParseUtility.parseNewCarJSONResponse(new JSONObject()).size());
    }
}
