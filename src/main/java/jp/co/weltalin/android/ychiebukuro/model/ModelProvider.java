package jp.co.weltalin.android.ychiebukuro.model;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;

/**
 * Holds one lazily created instance of each model. Each getter builds its model on the first call
 * and returns that same instance for the life of this provider, so any state a model keeps is
 * shared by every caller of that getter.
 */
public class ModelProvider {

    private QuestionRepository answerModel = null;
    private QuestionSearchModel settingsModel = null;
    private CategoryModel categoryModel = null;
    private ProfileRepository shareModel = null;
    private QuestionListModel questionModel = null;
    private AnswerPostModel answerModel2 = null;
    private ProfileModel thanksModel = null;
    private NoticeModel noticeModel = null;
    private UserModel userModel = null;
    private InterestModel profileModel = null;
    private HistoryModel readHistoryModel = null;
    private HistoryModel viewHistoryModel = null;
    private AnswerListModel followModel = null;
    private InterestLastUpdateModel rankingModel = null;
    private DraftAnswerRepository favoriteModel = null;
    private DraftReplyRepository contentModel = null;
    private CategoryNameModel loginModel = null;
    private CampaignModel imageModel = null;
    private AppealFunctionModel appealFunctionModel = null;

    private HintKeywordModel statisticsModel = null;

    /**
     * Models built with this receive the provider so they can reach other models through it;
     * HistoryModel, for one, calls getCategoryModel from refreshHistory.
     */
    public AnswerPostModel getAnswerModel() {
        if(this.answerModel2 == null)
            this.answerModel2 = new AnswerPostModel(this);
        return answerModel2;
    }

    /**
     * Obtained from AppealFunctionModelImpl.getInstance with the application instead of being
     * constructed here; the result is then cached like the other models.
     */
    public AppealFunctionModel getAppealFunctionModel() {
        if(this.appealFunctionModel == null)
            this.appealFunctionModel = AppealFunctionModelImpl.getInstance(ChiebukuroApplication.getInstance());
        return appealFunctionModel;
    }

    public CategoryModel getCategoryModel() {
        if(this.categoryModel == null)
            this.categoryModel = new CategoryModel();
        return categoryModel;
    }

    public DraftAnswerRepository getFavoriteModel() {
        if(this.favoriteModel == null)
            this.favoriteModel = new DraftAnswerRepository();
        return favoriteModel;
    }

    public DraftReplyRepository getContentModel() {
        if(this.contentModel == null)
            this.contentModel = new DraftReplyRepository();
        return contentModel;
    }

    public AnswerListModel getFollowModel() {
        if(this.followModel == null)
            this.followModel = new AnswerListModel(this);
        return followModel;
    }

    public HintKeywordModel getStatisticsModel() {
        if(this.statisticsModel == null)
            this.statisticsModel = new HintKeywordModel();
        return statisticsModel;
    }

    /**
     * viewHistoryModel and readHistoryModel share the HistoryModel type but hold different
     * subclasses, so each needs its own field and instance.
     */
    public HistoryModel getViewHistoryModel() {
        if(this.viewHistoryModel == null)
            this.viewHistoryModel = new HomeSearchHistoryModel(this);
        return viewHistoryModel;
    }

    public InterestModel getProfileModel() {
        if(this.profileModel == null)
            this.profileModel = new InterestModel(this);
        return profileModel;
    }

    public InterestLastUpdateModel getRankingModel() {
        if(this.rankingModel == null)
            this.rankingModel = new InterestLastUpdateModel();
        return rankingModel;
    }

    public CampaignModel getImageModel() {
        if(this.imageModel == null)
            this.imageModel = new CampaignModel();
        return imageModel;
    }

    public NoticeModel getNoticeModel() {
        if(this.noticeModel == null)
            this.noticeModel = new NoticeModel();
        return noticeModel;
    }

    public UserModel getUserModel() {
        if (userModel == null)
            userModel = new UserModel();
        return userModel;
    }

    public QuestionRepository getSearchHistoryModel() {
        if(this.answerModel == null)
            this.answerModel = new QuestionRepository(this);
        return answerModel;
    }

    public QuestionSearchModel getSettingsModel() {
        if(settingsModel == null)
            settingsModel = new QuestionSearchModel();
        return settingsModel;
    }

    public ProfileModel getThanksModel() {
        if(this.thanksModel == null)
            this.thanksModel = new ProfileModel(this);
        return thanksModel;
    }

    public CategoryNameModel getLoginModel() {
        if(this.loginModel == null)
            this.loginModel = new CategoryNameModel();
        return loginModel;
    }

    public QuestionListModel getQuestionModel() {
        if(this.questionModel == null)
            this.questionModel = new QuestionListModel(this);
        return questionModel;
    }

    public HistoryModel getReadHistoryModel() {
        if(this.readHistoryModel == null)
            this.readHistoryModel = new SearchHistoryModel(this);
        return readHistoryModel;
    }

    public ProfileRepository getShareModel() {
        if(this.shareModel == null)
            this.shareModel = new ProfileRepository();
        return shareModel;
    }

}
