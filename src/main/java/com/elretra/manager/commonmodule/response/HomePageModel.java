/*
 * Groups three sub-models, an advert, an app and a message model, into one serializable object
 * that is built in a single constructor call; each part can then be replaced through its setter.
 * None of its fields carries @Expose, so a Gson instance built to exclude unannotated fields would
 * skip all three.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

/**
 * 作用：首页主体model
 */
public class HomePageModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as later field
     * changes stay compatible.
     */
    private static final long serialVersionUID = -4436268382437797132L;
    private HomePageAdvertModel homePageAdvertModel;
    private HomePageAppModel homePageAppModel;
    private HomePageMesModel homePageMesModel;

    /**
     * Stores the three references exactly as given; any of them may be null, since no check is
     * made.
     */
    public HomePageModel(HomePageAdvertModel homePageAdvertModel, HomePageAppModel homePageAppModel, HomePageMesModel homePageMesModel) {
        this.homePageAdvertModel = homePageAdvertModel;
        this.homePageAppModel = homePageAppModel;
        this.homePageMesModel = homePageMesModel;
    }

    public HomePageAdvertModel getHomePageAdvertModel() {
        return homePageAdvertModel;
    }

    public void setHomePageAdvertModel(HomePageAdvertModel homePageAdvertModel) {
        this.homePageAdvertModel = homePageAdvertModel;
    }

    public HomePageAppModel getHomePageAppModel() {
        return homePageAppModel;
    }

    public void setHomePageAppModel(HomePageAppModel homePageAppModel) {
        this.homePageAppModel = homePageAppModel;
    }

    public HomePageMesModel getHomePageMesModel() {
        return homePageMesModel;
    }

    public void setHomePageMesModel(HomePageMesModel homePageMesModel) {
        this.homePageMesModel = homePageMesModel;
    }
}
