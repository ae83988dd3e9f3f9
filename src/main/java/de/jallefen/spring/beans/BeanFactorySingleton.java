package de.jallefen.spring.beans;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Static access to the Spring BeanFactory for code Spring does not manage. Lookups return null
 * when no factory was injected or the bean cannot be resolved.
 */
public class BeanFactorySingleton {
    private static volatile BeanFactorySingleton instance = null;
    private Logger       logger   = LoggerFactory.getLogger(getClass());

    @Autowired
    private BeanFactory  mBeanFactory;
    
    private BeanFactorySingleton () {
        // Every new instance replaces the shared one, so once Spring creates and injects one,
        // getInstance returns that injected copy.
        instance = this;
    }
    
    public static BeanFactorySingleton getInstance () {
        if (instance == null) {
            
            synchronized (BeanFactorySingleton.class) {
                
                // Second check under the lock stops two racing threads from each creating an
                // instance.
                if (instance == null) {
                    
                    instance = new BeanFactorySingleton();
                }
            }
        }
        return instance;
    }

    /**
     * @param <T>
     * @param name
     * @return
     */
    public <T> T getBean(String name) {
        try {
            // Unchecked cast: a wrong type fails with ClassCastException at the caller's
            // assignment, not here.
            return mBeanFactory == null ? null : ((T) mBeanFactory.getBean(name));
        }
        catch(BeansException ex) {
            this.logger.error("Bean "+ name +" not found", ex);
            return null;
        }
    }
    
    /**
     * @param <T>
     * @param name
     * @param objects Arguments to use if creating a prototype using explicit arguments to a
	 * static factory method. This parameter is ignored for
	 * bean definitions that do not dynamically resolve the method arguments.
     * @return
     */
    public <T> T getBean(String name, Object... objects) {
        try {
            return mBeanFactory == null ? null : ((T) mBeanFactory.getBean(name, objects));
        }
        catch(BeansException ex) {
            this.logger.error("Bean "+ name +" not found", ex);
            return null;
        }
    }

    /**
     * @param <T>
     * @param name
     * @param pClass
     * @return
     */
    public <T> T getBean(String name, Class<T> pClass) {
        try {
            return mBeanFactory == null ? null : mBeanFactory.getBean(name, pClass);
        }
        catch(BeansException ex) {
            this.logger.error("Bean "+ name +" not found", ex);
            return null;
        }
    }
    
    /**
     * @param <T>
     * @param clazz
     * @return
     */
    public <T> T getBean(Class<T> clazz) {
        try {
            return mBeanFactory == null ? null : mBeanFactory.getBean(clazz);
        }
        catch(BeansException ex) {
            this.logger.error("Bean for class "+ clazz.getSimpleName() +" not found", ex);
            return null;
        }
    }

}
