/*
 * Acts as a lazy registry of the app's model and repository objects: each getter creates its
 * object on first call, stores it in a field and returns that same object afterwards. Models built
 * with `this` receive the provider itself, so they can reach other models through it;
 * HistoryModel, for example, calls getCategoryModel whenever it refreshes. Because creation
 * happens on demand, a model's constructor work, such as HistoryModel opening the database, runs
 * only when something first asks for that model.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;

public class ModelProvider {

    /**
     * Each field stays null until its getter runs, so read them only through the getters, never
     * directly.
     */
    private QuestionRepository questionRepository = null;
    private QuestionSearchModel questionSearchModel = null;
    private CategoryModel categoryModel = null;
    private ProfileRepository profileRepository = null;
    private QuestionListModel questionListModel = null;
    private AnswerPostModel answerPostModel = null;
    private ProfileModel profileModel = null;
    private NoticeModel noticeModel = null;
    private UserModel userModel = null;
    private InterestModel interestModel = null;
    private HistoryModel searchHistoryModel = null;
    private HistoryModel homeSearchHistoryModel = null;
    private AnswerListModel answerListModel = null;
    private InterestLastUpdateModel interestLastUpdateModel = null;
    private DraftAnswerRepository draftAnswerRepository = null;
    private DraftReplyRepository draftReplyRepository = null;
    private CategoryNameModel categoryNameModel = null;
    private CampaignModel campaignModel = null;
    private AppealFunctionModel appealFunctionModel = null;

    private HintKeywordModel hintKeywordModel = null;

    public AnswerPostModel getAnswerPostModel() {
        // Passing this lets AnswerPostModel look up sibling models from this same provider.
        if(this.answerPostModel == null)
            this.answerPostModel = new AnswerPostModel(this);
        return answerPostModel;
    }

    public AppealFunctionModel getAppealFunctionModel() {
        // Unlike the others, this object comes from AppealFunctionModelImpl.getInstance with the
        // application object, so the field caches whatever that factory returns rather than a new
        // instance built here.
        if(this.appealFunctionModel == null)
            this.appealFunctionModel = AppealFunctionModelImpl.getInstance(ChiebukuroApplication.getInstance());
        return appealFunctionModel;
    }

    public CategoryModel getCategoryModel() {
        // HistoryModel.refreshHistory reaches this model on every refresh, so both search
        // histories share one CategoryModel.
        if(this.categoryModel == null)
            this.categoryModel = new CategoryModel();
        return categoryModel;
    }

    public DraftAnswerRepository getDraftAnswerRepository() {
        if(this.draftAnswerRepository == null)
            this.draftAnswerRepository = new DraftAnswerRepository();
        return draftAnswerRepository;
    }

    public DraftReplyRepository getDraftReplyRepository() {
        if(this.draftReplyRepository == null)
            this.draftReplyRepository = new DraftReplyRepository();
        return draftReplyRepository;
    }

    public AnswerListModel getAnswerListModel() {
        if(this.answerListModel == null)
            this.answerListModel = new AnswerListModel(this);
        return answerListModel;
    }

    public HintKeywordModel getHintKeywordModel() {
        if(this.hintKeywordModel == null)
            this.hintKeywordModel = new HintKeywordModel();
        return hintKeywordModel;
    }

    /**
     * homeSearchHistoryModel and searchHistoryModel share the HistoryModel type but hold different
     * subclasses, so each needs its own field and instance.
     */
    public HistoryModel getHomeSearchHistoryModel() {
        if(this.homeSearchHistoryModel == null)
            this.homeSearchHistoryModel = new HomeSearchHistoryModel(this);
        return homeSearchHistoryModel;
    }

    public InterestModel getInterestModel() {
        if(this.interestModel == null)
            this.interestModel = new InterestModel(this);
        return interestModel;
    }

    public InterestLastUpdateModel getInterestLastUpdateModel() {
        if(this.interestLastUpdateModel == null)
            this.interestLastUpdateModel = new InterestLastUpdateModel();
        return interestLastUpdateModel;
    }

    public CampaignModel getCampaignModel() {
        if(this.campaignModel == null)
            this.campaignModel = new CampaignModel();
        return campaignModel;
    }

    public NoticeModel getNoticeModel() {
        if(this.noticeModel == null)
            this.noticeModel = new NoticeModel();
        return noticeModel;
    }

    public UserModel getUserModel() {
        // Built without the provider, so UserModel cannot reach other models through it.
        if (userModel == null)
            userModel = new UserModel();
        return userModel;
    }

    public QuestionRepository getQuestionRepository() {
        if(this.questionRepository == null)
            this.questionRepository = new QuestionRepository(this);
        return questionRepository;
    }

    public QuestionSearchModel getQuestionSearchModel() {
        if(questionSearchModel == null)
            questionSearchModel = new QuestionSearchModel();
        return questionSearchModel;
    }

    public ProfileModel getProfileModel() {
        if(this.profileModel == null)
            this.profileModel = new ProfileModel(this);
        return profileModel;
    }

    public CategoryNameModel getCategoryNameModel() {
        if(this.categoryNameModel == null)
            this.categoryNameModel = new CategoryNameModel();
        return categoryNameModel;
    }

    public QuestionListModel getQuestionListModel() {
        if(this.questionListModel == null)
            this.questionListModel = new QuestionListModel(this);
        return questionListModel;
    }

    public HistoryModel getSearchHistoryModel() {
        // Each of the two history getters constructs its own subclass with this provider, so their
        // subjects and database reads are independent of each other.
        if(this.searchHistoryModel == null)
            this.searchHistoryModel = new SearchHistoryModel(this);
        return searchHistoryModel;
    }

    public ProfileRepository getProfileRepository() {
        // A second ModelProvider would build its own copies of every object created with new here,
        // so callers that need shared state must use the same provider.
        if(this.profileRepository == null)
            this.profileRepository = new ProfileRepository();
        return profileRepository;
    }

}
