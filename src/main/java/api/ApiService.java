/*
 * Each method sends a form-encoded POST to a path relative to the base URL that ApiClient builds,
 * and returns a Call whose JSON body Gson turns into DrBaseDataModel wrapped around that
 * endpoint's model; ApiClient's executor runs enqueue callbacks on the main thread.
 */
package api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.index.TimeAwardInfo;
import vip.qufenqian.crayfish.entities.redpacket.RedpacketMultipleModel;
import vip.qufenqian.crayfish.entities.reward.MultipleModel;
import vip.qufenqian.crayfish.entities.reward.SingleModelInfo;

/**
 * The app server's calls made through Retrofit. Each takes the signed parameters as form fields.
 */
public interface ApiService {

    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's path instead of
     * replacing that path.
     */
    @FormUrlEncoded
    @POST("Redpacket/Find")
    Call<DrBaseDataModel<RedpacketMultipleModel>> getRedpacketMultiple(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("TimeAward")
    Call<DrBaseDataModel<TimeAwardInfo>> getTimeAward(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("SignIn")
    Call<DrBaseDataModel<SingleModelInfo>> signIn(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("MultipleReward")
    Call<DrBaseDataModel<MultipleModel>> requestMultipleReward(@FieldMap Map<String, String> params);
}
