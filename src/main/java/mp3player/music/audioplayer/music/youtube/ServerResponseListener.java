package mp3player.music.audioplayer.music.youtube;

/**
 * Contract between presenter and service.
 * 
 */
public interface ServerResponseListener extends AppConstants {
	
	/**
	 * prepareRequest(). This will be invoked to just before making service call.
	 * 
	 * @param obj [0] == Integer code for requested services
	 * 
	 * @exception NullPointerException
	 */	
	public void prepareRequest(final Object... obj);
	
	/**
	 * goBackground(). This will be invoked to just after making service call.
	 * 
	 */	
	public void goBackground(final Object... obj);
	
	
	
	/**
	 * completedRequest(). This will be invoked to just after returning of
	 * service task, using to set received records in different view Object according
	 * to received query results.
	 * 
	 * @param args [0] == Request code that means which request is given to
	 *                   server.
     *        args [1] == Object that is received from server.
	 * 
	 * @exception NullPointerException
	 */	
	public void completedRequest(final Object... args);
	
}
