/* Stand-in for the rewards module (com.nazara.rewardsmodule) observer interfaces; NAZARASDK only passes them to RewardMerchandiseManager. */
package com.nazara.rewardsmodule;

public interface LevelBaseWinnerObserver {
    void onSuccess(boolean isWinner, String responseJson);

    void onFailure(String error);
}
