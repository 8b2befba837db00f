package in.co.cc.nsdk.model.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import in.co.cc.nsdk.utils.NLog;

/**
 * Fluent builder for a custom event, e.g.
 * {@code EventBuilder.getNewInstance().setName("level_up").addParam("level", 3).build()}, which
 * gives {"event_name":"level_up","event_time":<ms>,"params":{"level":3}}.
 */
public class EventBuilder {

    private String name;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public static EventBuilder getNewInstance() {
        return new EventBuilder();
    }

    public EventBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * A null key is ignored; a later value for the same key replaces the earlier one.
     */
    public EventBuilder addParam(String key, Object value) {
        if (key != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * The event time is taken when build is called.
     */
    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_name", name);
            json.put("event_time", System.currentTimeMillis());
            json.put("params", new JSONObject(params));
        } catch (JSONException e) {
            NLog.e("EventBuilder: " + e.getMessage());
        }
        return json;
    }
}
