package app.core;

/**
 * One row of Box_Note. Columns are read back by position: id, appaction, pageinfo, eventinfo,
 * exceptioninfo.
 */
public class BoxNote {

	private Long			id;

	private String			appAction;

	private String			pageInfo;

	private String			eventInfo;

	private String			exceptionInfo;

	public BoxNote() {

	}

	public BoxNote(Long id, String appAction, String pageInfo, String eventInfo, String exceptionInfo) {
		this.id = id;
		this.appAction = appAction;
		this.pageInfo = pageInfo;
		this.eventInfo = eventInfo;
		this.exceptionInfo = exceptionInfo;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAppAction() {
		return appAction;
	}

	public void setAppAction(String appAction) {
		this.appAction = appAction;
	}

	public String getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(String pageInfo) {
		this.pageInfo = pageInfo;
	}

	public String getEventInfo() {
		return eventInfo;
	}

	public void setEventInfo(String eventInfo) {
		this.eventInfo = eventInfo;
	}

	public String getExceptionInfo() {
		return exceptionInfo;
	}

	public void setExceptionInfo(String exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}

	@Override
	public String toString() {
		return "BoxNote{" + "id=" + id + ", appAction='" + appAction + '\'' + ", pageInfo='" + pageInfo + '\'' + ", eventInfo='" + eventInfo + '\'' + ", exceptionInfo='" + exceptionInfo + '\'' + '}';
	}
}
