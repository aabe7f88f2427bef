package app.feed;

import com.google.gson.reflect.TypeToken;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.Drama;

public final class DramaEnvelopeTypeToken extends TypeToken<ApiEnvelope<Drama>> {
}
