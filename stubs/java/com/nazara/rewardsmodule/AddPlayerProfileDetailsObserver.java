/* Stand-in for the rewards module (com.nazara.rewardsmodule) observer interfaces; NAZARASDK only passes them to RewardMerchandiseManager. */
package com.nazara.rewardsmodule;

public interface AddPlayerProfileDetailsObserver {
    void onSuccess(String responseJson);

    void onFailure(String error);
}
