package com.cylanor.txsb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylanor.txsb.bean.ResutlBean;

import org.junit.Test;

import java.util.ArrayList;

/** The parsers of the recognition and OCR services' answers. */
public class JsonUtilTest {

    private static ResutlBean first(String json, int type) {
        ArrayList<ResutlBean> list = JsonUtil.GetByJson(json, type);
        assertEquals(1, list.size());
        assertEquals(type, list.get(0).getType());
        return list.get(0);
    }

    @Test
    public void eachTypeReadsItsOwnFields() {
        ResutlBean object = first("{\"result\":[{\"keyword\":\"杯子\",\"score\":0.91,\"root\":\"物品\","
                + "\"baike_info\":{\"baike_url\":\"http://b/1\",\"image_url\":\"http://i/1\","
                + "\"description\":\"盛水\"}}]}", 0);
        assertEquals("杯子", object.getName());
        assertEquals(0.91f, Float.parseFloat(object.getScore()), 0f);
        assertEquals("http://b/1", object.getBaike_url());
        assertEquals("http://i/1", object.getImage_url());
        assertEquals("盛水", object.getDescription());

        ResutlBean car = first("{\"result\":[{\"name\":\"轿车\",\"score\":0.5,\"year\":\"2015\"}]}", 2);
        assertEquals("轿车", car.getName());
        assertEquals("2015", car.getYear());

        ResutlBean dish = first("{\"result\":[{\"name\":\"面条\",\"calorie\":\"280\","
                + "\"has_calorie\":true,\"probability\":\"0.73\"}]}", 4);
        assertEquals("0.73", dish.getScore());
        assertEquals("280", dish.getCalorie());

        ResutlBean fruit = first("{\"result_num\":1,\"result\":[{\"name\":\"苹果\",\"score\":0.6}]}", 6);
        assertEquals("苹果", fruit.getName());
        assertEquals(null, fruit.getBaike_url());
    }

    @Test
    public void badAnswersGiveAnEmptyList() {
        String[] bad = { null, "", "not json",
                "{\"error_code\":110,\"error_msg\":\"Access token invalid or no longer valid\"}",
                "{\"result\":[{\"score\":0.9}]}" };
        for (String json : bad) {
            assertTrue(String.valueOf(json), JsonUtil.GetByJson(json, 1).isEmpty());
        }
    }

    @Test
    public void ocrWordsBecomeOneLineEach() {
        assertEquals("第一行\nsecond line", BDOrc.getStringByBDjson("{\"words_result_num\":2,"
                + "\"words_result\":[{\"words\":\"第一行\"},{\"words\":\"second line\"}]}"));
        assertEquals("", BDOrc.getStringByBDjson("{\"words_result_num\":0,\"words_result\":[]}"));
        assertEquals("", BDOrc.getStringByBDjson(null));
    }
}
