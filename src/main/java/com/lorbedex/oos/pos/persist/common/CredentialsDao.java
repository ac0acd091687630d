package com.lorbedex.oos.pos.persist.common;

/**
 * The Interface CredentialsDao.
 */
public interface CredentialsDao {

    /**
     * Gets the username.
     * 
     * @return the username
     */
    public String getUsername();

    /**
     * Gets the password.
     * 
     * @return the password
     */
    public String getPassword();

    /**
     * Sets the username.
     * 
     * @param username
     *            the new username
     */
    public void setUsername(String username);

    /**
     * Sets the password.
     * 
     * @param password
     *            the new password
     */
    public void setPassword(String password);
}
