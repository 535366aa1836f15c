/*
 * Holds one UserContextServices reference, set at construction and returned as is by getServices.
 */
package com.dorrizo.usercontext.analytics;

public class ServicesHolder{

    private final UserContextServices services;
    public ServicesHolder(UserContextServices services){
        this.services = services;
    }

    /**
     * @return the {@link UserContextServices}
     */
    public final UserContextServices getServices() {
        return services;
    }      
}
