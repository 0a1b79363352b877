package com.prilanor.engine;

import java.util.LinkedList;
import java.util.List;

/**
 * Loads an animation file into Data, builds one EEntity for each entity it defines, and drives
 * them all together. play starts an animation on every entity, update advances them while not
 * paused, and draw renders each with the same transform. The object starts paused, so nothing
 * advances until play or resume is called.
 */
public class CSpriterAnim 
{
    Data data; 
    List<EEntity> entities = new LinkedList<EEntity>();
    EFileSystem fs = new EFileSystem();
    boolean m_isPaused = true;
    
    
    public void load(String file)
    {
    	data = new Data(file);
        entities.clear();
        // fs is loaded before the entities are built, because each entity is handed fs right after
        // it is constructed.
        fs.load(data);
        for (Data.Entity entity : data.entities.values()) 
        {
            EEntity spriterEntity = new EEntity(data, entity.id);
            spriterEntity.setFileSystem(fs);
            entities.add(spriterEntity);
        }
    }
    public void update(float elapsedGameTime)
    {
    	if(m_isPaused) return;
    	for(EEntity e:entities)
    		e.update((int)(1000.0f * elapsedGameTime));
    }
    int currentAnimationIndex = 0;
    public void draw(float x,float y)
    {
    	draw(x,y,0.0f,1.0f,1.0f,null);
    }
    public void draw(float x,float y,float rotation)
    {
    	draw(x,y,rotation,1.0f,1.0f,null);
    }
    public void draw(float x,float y,float rotation,float sx,float sy)
    {
    	draw(x,y,rotation,sx,sy,null);
    }
    public void draw(float x,float y,float rotation,float sx,float sy,Color color)
    {
    	for(EEntity e:entities)
    	{
    		e.draw(x,y,rotation,sx,sy,color);
    	}
    }
    public void setLoop(boolean loop)
    {
    	for(EEntity e:entities)
    	{
    		e.getAnimation(currentAnimationIndex).looping = (loop)?"true":"false";
    	}
    }
    public void play(int curr_id)
    {
    	m_isPaused = false;
    	for(EEntity e:entities)
    	{
    		e.startAnimation(curr_id);
    		currentAnimationIndex = curr_id;
    	}
    }
    public void play(String animation)
    {
    	m_isPaused = false;
    	for(EEntity e:entities)
    	{
    		e.startAnimation(animation);
    		// With several entities, the index ends up as the last entity's animation; setLoop
    		// uses this index.
    		currentAnimationIndex = e.animation;
    	}
    }
    public void pause()
    {
    	m_isPaused = true;
    }
    public void resume()
    {
    	m_isPaused = false;
    }
    /**
     * Expects load to have run first, since data is dereferenced here.
     */
    public void dispose()
    {
    	entities.clear();
    	fs.clear();
    	data.clear();
    }
}
