/*
 * Keeps every user-interface string as a public instance field of Messages, filled from one
 * resource bundle. get returns the instance for the current RWT session's locale, or a lazily
 * built default-locale instance when no session exists. getString reads a field reflectively by
 * its exact name, and getLabel and getHelp build that name from a section and a key. A name that
 * matches no field, or a key the bundle lacks, fails only at runtime, as a null value and a logged
 * warning.
 */
package org.bratavia.annosys.views;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.rap.rwt.RWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Localized labels, help texts and messages of the user interface, one public String field per key
 * of the bundle "org.bratavia.annosys.views.messages". getLabel(section, key) reads the field
 * section + "Label_" + key, getHelp(section, key) the field section + "Help_" + key and
 * getString(key) the field key.
 */
public class Messages {

	static final Logger logger = LoggerFactory.getLogger(Messages.class);

	/**
	 * Base name of the bundle that both RWT and getDefault load.
	 */
	private static final String BUNDLE_NAME = "org.bratavia.annosys.views.messages";

	/** The messages of the default locale, for callers outside a UI session */
	private static Messages defaultMessages;

	/**
	 * Private, because instances come only from RWT or from getDefault.
	 */
	private Messages() {
	}

	/**
	 * Returns the messages for the locale of the current UI session. Outside a UI session (message
	 * system, console) RWT has no locale, so the messages of the default locale are returned.
	 */
	public static Messages get() {
		try {
			// Returns an instance whose public String fields hold the session locale's texts, read
			// as UTF-8.
			return RWT.NLS.getUTF8Encoded(BUNDLE_NAME, Messages.class);
		} catch (IllegalStateException e) {
			// RWT throws IllegalStateException when no UI session is bound to the thread.
			return getDefault();
		}
	}

	/**
	 * Synchronized, so concurrent callers outside a session build the shared instance once and
	 * never see it half filled.
	 */
	private static synchronized Messages getDefault() {
		if (defaultMessages == null) {
			Messages messages = new Messages();
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
			// getFields yields only public fields. The filter keeps instance String fields, which
			// are the message fields below.
			for (Field field : Messages.class.getFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
					try {
						// The field name is the bundle key, so the field
						// ABCD_TAXON_RANKLabel_HigherTaxonOrdo is filled from the key of that same
						// name.
						field.set(messages, bundle.getString(field.getName()));
					} catch (MissingResourceException | IllegalAccessException e) {
						logger.warn("getDefault().No message for \"" + field.getName() + "\".");
					}
				}
			}
			// Assigned only after every field has been tried, so later calls skip the build.
			defaultMessages = messages;
		}
		return defaultMessages;
	}

	/**
	 * @return the value of the field named <code>fieldName</code>, or null (logged) if there is no
	 *         such field
	 */
	public static String getString(final String fieldName) {
		// Uses the session instance or the default one, so the same name resolves in or out of a
		// session.
		Messages msgs = Messages.get();
		String value = null;
		try {
			// getField finds only public fields. The name must match one exactly, including case:
			// "AuthStorePageLabel_uid" resolves but "AuthStorePageLabel_Uid" does not.
			value = (String) msgs.getClass().getField(fieldName).get(msgs);
		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
			logger.warn("Message \"" + fieldName + "\" could not be resolved.", e);
		}
		// Null if the field does not exist, or if it exists but its key was missing from the
		// bundle.
		return value;
	}

	public static String getLabel(final String prefix, final String key) {
		// For example, getLabel("AuthStorePage", "Add") reads AuthStorePageLabel_Add.
		return getString(prefix + "Label_" + key);
	}

	public static String getHelp(final String prefix, final String key) {
		// For example, getHelp("MainToolbarCommand", "Login") reads MainToolbarCommandHelp_Login.
		return getString(prefix + "Help_" + key);
	}

	/**
	 * These fit getLabel with the section "ABCD_TAXON_RANK": the key "HigherTaxonTribus" gives
	 * ABCD_TAXON_RANKLabel_HigherTaxonTribus.
	 */
	public String ABCD_TAXON_RANKLabel_HigherTaxonClassis;
	public String ABCD_TAXON_RANKLabel_HigherTaxonFamilia;
	public String ABCD_TAXON_RANKLabel_HigherTaxonGenusgroup;
	public String ABCD_TAXON_RANKLabel_HigherTaxonOrdo;
	public String ABCD_TAXON_RANKLabel_HigherTaxonPhylum;
	public String ABCD_TAXON_RANKLabel_HigherTaxonRegnum;
	public String ABCD_TAXON_RANKLabel_HigherTaxonSubclassis;
	public String ABCD_TAXON_RANKLabel_HigherTaxonSubfamilia;
	public String ABCD_TAXON_RANKLabel_HigherTaxonSubordo;
	public String ABCD_TAXON_RANKLabel_HigherTaxonSubphylum;
	public String ABCD_TAXON_RANKLabel_HigherTaxonSubregnum;
	public String ABCD_TAXON_RANKLabel_HigherTaxonSuperOrdo;
	public String ABCD_TAXON_RANKLabel_HigherTaxonSuperclassis;
	public String ABCD_TAXON_RANKLabel_HigherTaxonSuperfamilia;
	public String ABCD_TAXON_RANKLabel_HigherTaxonSuperphylum;
	public String ABCD_TAXON_RANKLabel_HigherTaxonTribus;
	public String ABCD_TAXON_RANKLabel_HigherTaxonUnranked;
	/**
	 * The Name_ infix matches neither getLabel nor getHelp, so these are read only with getString
	 * and the full field name.
	 */
	public String ABCD_TAXON_RANKName_HigherTaxonClassis;
	public String ABCD_TAXON_RANKName_HigherTaxonFamilia;
	public String ABCD_TAXON_RANKName_HigherTaxonGenusgroup;
	public String ABCD_TAXON_RANKName_HigherTaxonOrdo;
	public String ABCD_TAXON_RANKName_HigherTaxonPhylum;
	public String ABCD_TAXON_RANKName_HigherTaxonRegnum;
	public String ABCD_TAXON_RANKName_HigherTaxonSubclassis;
	public String ABCD_TAXON_RANKName_HigherTaxonSubfamilia;
	public String ABCD_TAXON_RANKName_HigherTaxonSubordo;
	public String ABCD_TAXON_RANKName_HigherTaxonSubphylum;
	public String ABCD_TAXON_RANKName_HigherTaxonSubregnum;
	public String ABCD_TAXON_RANKName_HigherTaxonSuperOrdo;
	public String ABCD_TAXON_RANKName_HigherTaxonSuperclassis;
	public String ABCD_TAXON_RANKName_HigherTaxonSuperfamilia;
	public String ABCD_TAXON_RANKName_HigherTaxonSuperphylum;
	public String ABCD_TAXON_RANKName_HigherTaxonTribus;
	public String ABCD_TAXON_RANKName_HigherTaxonUnranked;
	/**
	 * Column headers, reached as getLabel("AnnotationColumnViewerComposite", key), for example the
	 * key "OriginalValue".
	 */
	public String AnnotationColumnViewerCompositeLabel_Actions;
	public String AnnotationColumnViewerCompositeLabel_AnnotatedComment;
	public String AnnotationColumnViewerCompositeLabel_AnnotatedValue;
	public String AnnotationColumnViewerCompositeLabel_CuratedElementComment;
	public String AnnotationColumnViewerCompositeLabel_CuratedElementDecision;
	public String AnnotationColumnViewerCompositeLabel_Element;
	public String AnnotationColumnViewerCompositeLabel_Expectation;
	public String AnnotationColumnViewerCompositeLabel_OriginalValue;
	/**
	 * Help texts use the Help_ infix, for example getHelp("AnnotationColumnViewerLabelProvider",
	 * "UndoButton").
	 */
	public String AnnotationColumnViewerLabelProviderHelp_RemoveButton;
	public String AnnotationColumnViewerLabelProviderHelp_UndoButton;
	public String AnnotationColumnViewerLabelProviderHelp_VerifyButton;
	public String AnnotationColumnViewerMenuHelp_Remove;
	public String AnnotationColumnViewerMenuHelp_Undo;
	public String AnnotationColumnViewerMenuLabel_Remove;
	public String AnnotationColumnViewerMenuLabel_Undo;
	/**
	 * Label and help fields share a key, so one key gives a widget both its text and its help, for
	 * example GeneralComment.
	 */
	public String AnnotationCommentCompositeHelp_GeneralComment;
	public String AnnotationCommentCompositeHelp_PrivateComment;
	public String AnnotationCommentCompositeLabel_ExpandItemText;
	public String AnnotationCommentCompositeLabel_GeneralComment;
	public String AnnotationCommentCompositeLabel_PrivateComment;
	/**
	 * Both AnnotationViewPage and AnnotationXMLEditorPage title their editor section with
	 * getLabel("AnnotationEditorComposite", "ExpandItemText").
	 */
	public String AnnotationEditorCompositeLabel_ExpandItemText;
	public String AnnotationEditorCurrentVersionQuestionDialogLabel_CurrentVersionButton;
	public String AnnotationEditorCurrentVersionQuestionDialogLabel_HistoricVersionButton;
	public String AnnotationEditorCurrentVersionQuestionDialogLabel_Message;
	public String AnnotationEditorCurrentVersionQuestionDialogLabel_Title;
	public String AnnotationEditorPageLabel_PageText;
	public String AnnotationLabelProviderLabel_AnnotatorUndetermined;
	public String AnnotationLabelProviderLabel_Unpublished;
	/**
	 * The metadata composites each carry the same keys (annotated, annotationGUID, annotationType,
	 * annotator) under their own section name, since the section is part of every field name.
	 */
	public String AnnotationMetadataCompositeHelp_annotated;
	public String AnnotationMetadataCompositeHelp_annotationGUID;
	public String AnnotationMetadataCompositeHelp_annotationType;
	public String AnnotationMetadataCompositeHelp_annotator;
	public String AnnotationMetadataCompositeLabel_ExpandItemText;
	public String AnnotationMetadataCompositeLabel_annotated;
	public String AnnotationMetadataCompositeLabel_annotationGUID;
	public String AnnotationMetadataCompositeLabel_annotationType;
	public String AnnotationMetadataCompositeLabel_annotator;
	public String AnnotationMetadataCompositeLabel_unpublished;
	/**
	 * Keys here keep their spelling as written, and callers must pass them the same way, or
	 * getString returns null.
	 */
	public String AnnotationSearchEditorPartHelp_PartName;
	public String AnnotationSearchEditorPartLabel_Annotations;
	public String AnnotationSearchEditorPartLabel_Annotator;
	public String AnnotationSearchEditorPartLabel_AnntotationSearchFilter;
	public String AnnotationSearchEditorPartLabel_AnntotationType;
	public String AnnotationSearchEditorPartLabel_Collection;
	public String AnnotationSearchEditorPartLabel_CollectorsNumber;
	public String AnnotationSearchEditorPartLabel_Family;
	public String AnnotationSearchEditorPartLabel_Genus;
	public String AnnotationSearchEditorPartLabel_PartName;
	public String AnnotationSearchEditorPartLabel_PrincipalCollectorTitle;
	public String AnnotationSearchEditorPartLabel_Search;
	public String AnnotationSearchEditorPartLabel_SearchFor;
	public String AnnotationSearchEditorPartLabel_Species;
	public String AnnotationTableViewerCompositeLabel_ExpandItemText;
	/**
	 * One label per annotation type, read as getLabel("AnnotationType", key) with a key such as
	 * "Curation".
	 */
	public String AnnotationTypeLabel_Comment;
	public String AnnotationTypeLabel_Curation;
	public String AnnotationTypeLabel_Identification;
	public String AnnotationTypeLabel_MassAnnotation;
	public String AnnotationTypeLabel_MassCurationAnnotation;
	public String AnnotationTypeLabel_NomenclaturalTypeDesignation;
	public String AnnotationTypeSelectionMessageDialogLabel_DiscardButton;
	public String AnnotationTypeSelectionMessageDialogLabel_Message;
	public String AnnotationTypeSelectionMessageDialogLabel_PreserveButton;
	public String AnnotationTypeSelectionMessageDialogLabel_PublishButton;
	public String AnnotationTypeSelectionMessageDialogLabel_Title;
	public String AnnotationTypeSelectorCompositeHelp_AnnotationType;
	public String AnnotationTypeSelectorCompositeLabel_AnnotationType;
	public String AnnotationTypeSelectorCompositeLabel_ExpandItemText;
	public String AnnotationTypeTableViewerCompositeLabel_ExpandItemText;
	/**
	 * AnnotationView titles its single page with this field.
	 */
	public String AnnotationViewPageLabel_PageText;
	/**
	 * AuthStorePage reads Add, Remove and ErrorTitle here.
	 */
	public String AuthStorePageLabel_Add;
	/**
	 * Tab titles: AuthStorePage passes the bean class's simple name as the key, so each of the six
	 * classes needs one of these fields.
	 */
	public String AuthStorePageLabel_AuthStorePermission;
	public String AuthStorePageLabel_AuthStoreRole;
	public String AuthStorePageLabel_AuthStoreRolePermission;
	public String AuthStorePageLabel_AuthStoreSubject;
	public String AuthStorePageLabel_AuthStoreSubjectPermission;
	public String AuthStorePageLabel_AuthStoreSubjectRole;
	public String AuthStorePageLabel_ErrorTitle;
	public String AuthStorePageLabel_PageText;
	public String AuthStorePageLabel_Remove;
	/**
	 * Column headers: AuthStorePage passes the property name as the key, so each property shown
	 * needs a field of the form AuthStorePageLabel_ plus that name.
	 */
	public String AuthStorePageLabel_credential;
	public String AuthStorePageLabel_description;
	public String AuthStorePageLabel_institution;
	public String AuthStorePageLabel_mailbox;
	public String AuthStorePageLabel_name;
	public String AuthStorePageLabel_permission;
	public String AuthStorePageLabel_resourceId;
	public String AuthStorePageLabel_role;
	public String AuthStorePageLabel_status;
	public String AuthStorePageLabel_type;
	public String AuthStorePageLabel_uid;
	/**
	 * The Curated and Curation metadata sections repeat the four metadata keys, and each has its
	 * own unpublished label.
	 */
	public String CuratedAnnotationMetadataCompositeHelp_annotated;
	public String CuratedAnnotationMetadataCompositeHelp_annotationGUID;
	public String CuratedAnnotationMetadataCompositeHelp_annotationType;
	public String CuratedAnnotationMetadataCompositeHelp_annotator;
	public String CuratedAnnotationMetadataCompositeLabel_ExpandItemText;
	public String CuratedAnnotationMetadataCompositeLabel_annotated;
	public String CuratedAnnotationMetadataCompositeLabel_annotationGUID;
	public String CuratedAnnotationMetadataCompositeLabel_annotationType;
	public String CuratedAnnotationMetadataCompositeLabel_annotator;
	public String CuratedAnnotationMetadataCompositeLabel_unpublished;
	/**
	 * One label per decision, read as getLabel("CuratedElementDecision", key).
	 */
	public String CuratedElementDecisionLabel_Accepted;
	public String CuratedElementDecisionLabel_Rejected;
	public String CuratedElementDecisionLabel_Undecided;
	public String CuratedElementDecisionLabel_UpdatedOther;
	public String CurationAnnotationCommentCompositeHelp_GeneralComment;
	public String CurationAnnotationCommentCompositeHelp_PrivateComment;
	public String CurationAnnotationCommentCompositeLabel_ExpandItemText;
	public String CurationAnnotationCommentCompositeLabel_GeneralComment;
	public String CurationAnnotationCommentCompositeLabel_PrivateComment;
	public String CurationAnnotationEditorCompositeLabel_ExpandItemText;
	public String CurationAnnotationEditorPageLabel_PageText;
	public String CurationAnnotationMetadataCompositeHelp_annotated;
	public String CurationAnnotationMetadataCompositeHelp_annotationGUID;
	public String CurationAnnotationMetadataCompositeHelp_annotationType;
	public String CurationAnnotationMetadataCompositeHelp_annotator;
	public String CurationAnnotationMetadataCompositeLabel_ExpandItemText;
	public String CurationAnnotationMetadataCompositeLabel_annotated;
	public String CurationAnnotationMetadataCompositeLabel_annotationGUID;
	public String CurationAnnotationMetadataCompositeLabel_annotationType;
	public String CurationAnnotationMetadataCompositeLabel_annotator;
	public String CurationAnnotationMetadataCompositeLabel_unpublished;
	public String CurationAnnotationTableViewerCompositeLabel_ExpandItemText;
	public String CurationAnnotationViewPageLabel_PageText;
	public String CurationAnnotationViewerCompositeLabel_ExpandItemText;
	/**
	 * The key can hold an underscore itself: getLabel("IntegerValidator", "Message_ERROR") reads
	 * IntegerValidatorLabel_Message_ERROR.
	 */
	public String EmptyValidatorLabel_Message_CANCEL;
	public String IntegerValidatorLabel_Message_CANCEL;
	public String IntegerValidatorLabel_Message_ERROR;
	/**
	 * Field labels, read as getLabel("LabelViewDataProcessor", key) with lowercase keys such as
	 * "locality".
	 */
	public String LabelViewDataProcessorLabel_altitude;
	public String LabelViewDataProcessorLabel_annotator;
	public String LabelViewDataProcessorLabel_biotope;
	public String LabelViewDataProcessorLabel_collectorsnumber;
	public String LabelViewDataProcessorLabel_coordinates;
	public String LabelViewDataProcessorLabel_country;
	public String LabelViewDataProcessorLabel_date;
	public String LabelViewDataProcessorLabel_drc;
	public String LabelViewDataProcessorLabel_family;
	public String LabelViewDataProcessorLabel_gatheringDate;
	public String LabelViewDataProcessorLabel_id;
	public String LabelViewDataProcessorLabel_instituition;
	public String LabelViewDataProcessorLabel_leg;
	public String LabelViewDataProcessorLabel_locality;
	public String LabelViewDataProcessorLabel_name;
	public String LabelViewDataProcessorLabel_nomenclatur;
	public String LabelViewDataProcessorLabel_notes;
	public String LabelViewDataProcessorLabel_reference;
	public String LabelViewDataProcessorLabel_region;
	public String LabelViewDataProcessorLabel_type;
	/**
	 * Texts of the login dialog, read as getLabel("LoginDialog", key), for example
	 * "LoginIncorrectCredentials".
	 */
	public String LoginDialogLabel_Cancel;
	public String LoginDialogLabel_Login;
	public String LoginDialogLabel_LoginIncomplete;
	public String LoginDialogLabel_LoginIncorrectCredentials;
	public String LoginDialogLabel_LoginSuccess;
	public String LoginDialogLabel_LoginUnknownAccount;
	public String LoginDialogLabel_Message;
	public String LoginDialogLabel_Password;
	public String LoginDialogLabel_Register;
	public String LoginDialogLabel_Title;
	public String LoginDialogLabel_Username;
	/**
	 * Each toolbar command has a matching help and label field under the same key, for example
	 * Search.
	 */
	public String MainToolbarCommandHelp_Administrator;
	public String MainToolbarCommandHelp_Help;
	public String MainToolbarCommandHelp_Login;
	public String MainToolbarCommandHelp_Logout;
	public String MainToolbarCommandHelp_Preferences;
	public String MainToolbarCommandHelp_Publish;
	public String MainToolbarCommandHelp_Search;
	public String MainToolbarCommandHelp_Subscription;
	public String MainToolbarCommandLabel_Administrator;
	public String MainToolbarCommandLabel_Help;
	public String MainToolbarCommandLabel_Login;
	public String MainToolbarCommandLabel_Logout;
	public String MainToolbarCommandLabel_Preferences;
	public String MainToolbarCommandLabel_Publish;
	public String MainToolbarCommandLabel_Search;
	public String MainToolbarCommandLabel_Subscription;
	/**
	 * Keys here are lowercase, with underscores, for example getLabel("NotificationDialog",
	 * "button_ok").
	 */
	public String NotificationDialogLabel_add_address;
	public String NotificationDialogLabel_additional_addresses;
	public String NotificationDialogLabel_button_cancel;
	public String NotificationDialogLabel_button_ok;
	public String NotificationDialogLabel_contentContact;
	public String NotificationDialogLabel_delete;
	public String NotificationDialogLabel_description;
	public String NotificationDialogLabel_technicalContact;
	public String NotificationDialogLabel_title;
	/**
	 * Title, message and button texts of one dialog share the section before Label_.
	 */
	public String OpenEditorCurationAnnotationSelectionMessageDialogLabel_EditCurationAnnotationButton;
	public String OpenEditorCurationAnnotationSelectionMessageDialogLabel_ExamineAnnotationButton;
	public String OpenEditorCurationAnnotationSelectionMessageDialogLabel_Message;
	public String OpenEditorCurationAnnotationSelectionMessageDialogLabel_Title;
	public String PrefixValidatorLabel_Message_CANCEL;
	public String PrefixValidatorLabel_Message_ERROR;
	public String PreviewTopBarCompositeHelp_PublishButton;
	public String PreviewTopBarCompositeLabel_Message;
	public String PreviewTopBarCompositeLabel_PublishButton;
	public String PublicationErrorDialogLabel_Message;
	public String PublicationErrorDialogLabel_OKButton;
	public String PublicationErrorDialogLabel_Title;
	public String PublicationInfoDialogLabel_Message;
	public String PublicationInfoDialogLabel_OKButton;
	public String PublicationInfoDialogLabel_Title;
	/**
	 * Every record metadata key has both a label and a help field, and ExpandItemText adds a
	 * section title.
	 */
	public String RecordMetadataCompositeHelp_collection;
	public String RecordMetadataCompositeHelp_collector;
	public String RecordMetadataCompositeHelp_country;
	public String RecordMetadataCompositeHelp_institution;
	public String RecordMetadataCompositeHelp_recordGUID;
	public String RecordMetadataCompositeHelp_scientificName;
	public String RecordMetadataCompositeHelp_unitID;
	public String RecordMetadataCompositeHelp_version;
	public String RecordMetadataCompositeLabel_ExpandItemText;
	public String RecordMetadataCompositeLabel_collection;
	public String RecordMetadataCompositeLabel_collector;
	public String RecordMetadataCompositeLabel_country;
	public String RecordMetadataCompositeLabel_institution;
	public String RecordMetadataCompositeLabel_recordGUID;
	public String RecordMetadataCompositeLabel_scientificName;
	public String RecordMetadataCompositeLabel_unitID;
	public String RecordMetadataCompositeLabel_version;
	public String RecordSelectionDialogLabel_CancelButton;
	public String RecordSelectionDialogLabel_IndividualAnnotationButton;
	public String RecordSelectionDialogLabel_MassAnnotationButton;
	public String RecordSelectionDialogLabel_Message;
	public String RecordSelectionDialogLabel_Title;
	/**
	 * Texts of the registration dialog. The title, fields, buttons and each error state have their
	 * own key.
	 */
	public String RegistrationDialogLabel_Cancel;
	public String RegistrationDialogLabel_Error;
	public String RegistrationDialogLabel_Incomplete;
	public String RegistrationDialogLabel_Institution;
	public String RegistrationDialogLabel_Mailbox;
	public String RegistrationDialogLabel_Message;
	public String RegistrationDialogLabel_Name;
	public String RegistrationDialogLabel_Password;
	public String RegistrationDialogLabel_PasswordMismatch;
	public String RegistrationDialogLabel_PasswordVerification;
	public String RegistrationDialogLabel_Register;
	public String RegistrationDialogLabel_TermsOfUse;
	public String RegistrationDialogLabel_TermsOfUseNotAccepted;
	public String RegistrationDialogLabel_Title;
	public String RegistrationDialogLabel_Username;
	public String RegistrationDialogLabel_UsernameExists;
	public String RemoveErrorDialogLabel_Message;
	public String RemoveErrorDialogLabel_OkButton;
	public String RemoveErrorDialogLabel_Title;
	/**
	 * These have neither the Label_ nor the Help_ infix, so only getString with the full name,
	 * such as "SubscriptionEditor_Submit", reaches them.
	 */
	public String SubscriptionEditor_ChooseCriterionType;
	public String SubscriptionEditor_Criteria;
	public String SubscriptionEditor_DisplayName;
	public String SubscriptionEditor_DisplayNameHelp;
	public String SubscriptionEditor_HelpContent;
	public String SubscriptionEditor_HelpTitle;
	public String SubscriptionEditor_NewSubscription;
	public String SubscriptionEditor_None;
	public String SubscriptionEditor_Submit;
	/**
	 * These follow the label pattern, for example getLabel("Subscription", "OK").
	 */
	public String SubscriptionLabel_Cancel;
	public String SubscriptionLabel_Collection;
	public String SubscriptionLabel_Family;
	public String SubscriptionLabel_GatheringCountry;
	public String SubscriptionLabel_Institute;
	public String SubscriptionLabel_OK;
	public String SubscriptionLabel_ObjectId;
	public String SubscriptionLabel_RequestTitle;
	public String SubscriptionLabel_ScientificName;
	/**
	 * Three navigator labels, read as getLabel("UserProfileNavigator", key).
	 */
	public String UserProfileNavigatorLabel_Annotations;
	public String UserProfileNavigatorLabel_Messages;
	public String UserProfileNavigatorLabel_Subscriptions;
	/**
	 * Title and message pairs for the element selector's dialogs, plus its button help texts.
	 */
	public String XMLEditorPageLabel_PageText;
	public String XMLTreeViewerCompositeLabel_ExpandItemText;
	public String XSDElementSelectorAddNotAllowedDialogLabel_Message;
	public String XSDElementSelectorAddNotAllowedDialogLabel_Title;
	public String XSDElementSelectorCompositeHelp_AddElementButton;
	public String XSDElementSelectorCompositeHelp_ElementSelector;
	public String XSDElementSelectorCompositeHelp_FindElementButton;
	public String XSDElementSelectorCompositeLabel_ElementSelector;
	public String XSDElementSelectorElementNotFoundDialogLabel_Message;
	public String XSDElementSelectorElementNotFoundDialogLabel_Title;
	/**
	 * Like the SubscriptionEditor_ fields, these are reachable only through getString with their
	 * full lowercase names, such as "subs_family".
	 */
	public String subs_collection;
	public String subs_country;
	public String subs_family;
	public String subs_institute;
	public String subs_objectid;
	public String subs_species;
}
