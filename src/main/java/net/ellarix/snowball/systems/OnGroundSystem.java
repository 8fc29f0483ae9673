package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

import com.badlogic.gdx.utils.Array;

import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballEvent;
import net.ellarix.snowball.systems.physics.PhysicsSystem;

/**
 * The purpose of this system is to query the physics system to identify
 * if the specified entity (that has the OnGround sharable attached)
 * is on the ground...
 */
public class OnGroundSystem extends EntityProcessingSystem {
	private ComponentMapper<OnGround> onGroundMapper;
	private PhysicsSystem physicsSystem;

	public OnGroundSystem(PhysicsSystem physicsSystem) {
		super(OnGround.class);
		this.physicsSystem = physicsSystem;
	}

	@Override
	public void initialize() {
		onGroundMapper = new ComponentMapper<OnGround>(OnGround.class, world);
	}

	@Override
	protected void begin() {
	}

	@Override
	protected void process(Entity e) {
		OnGround onGround = onGroundMapper.get(e);
		Body ground = physicsSystem.getGroundBody();
		boolean prevOnGround = onGround.isOnGround;
		boolean foundGround = false;
		// Cleared every pass. Only a touching contact between this entity's body and the ground
		// body sets it again.
		onGround.isOnGround = false;
		Array<Contact> contacts = physicsSystem.getWorld().getContactList();
		for (int i=0, j=contacts.size; i<j; i++) {
			Contact contact = contacts.get(i);
			
			// The entity is matched through its body's user data, and either fixture may belong to
			// the ground, so both orders are checked.
			if (contact.isTouching()) {		
				// See if this entity is the one touching the ground...
				if ((contact.getFixtureA().getBody().getUserData() == e && contact.getFixtureB().getBody() == ground) ||
					(contact.getFixtureB().getBody().getUserData() == e && contact.getFixtureA().getBody() == ground)) {
					
					onGround.isOnGround = true;
					// The manifold's points are reused by the next query, so the point is copied.
					onGround.position = contact.getWorldManifold().getPoints()[0].cpy();
					// Counts passes spent on the ground, not landings, so count == 1 holds only on
					// the first pass ever grounded.
					onGround.count++;
					foundGround = true;

					// Events fire only on the change from airborne to grounded, not on every pass.
					if (prevOnGround != onGround.isOnGround) {
						EventSystem.getInstance().raiseEvent(
								EventType.SNOWBALL_TOUCHED_GROUND, new SnowballEvent(e));
						
						if (onGround.count == 1) {
							EventSystem.getInstance().raiseEvent(
									EventType.SNOWBALL_FIRST_TOUCHED_GROUND, new SnowballEvent(e));
						}
					}
					// Only the first matching contact is used, along with its first manifold
					// point.
					break;
				}
			}
		}
		
		// Left-ground fires once, on the first pass with no ground contact after being grounded.
		if (!foundGround && (prevOnGround != onGround.isOnGround)) {
			EventSystem.getInstance().raiseEvent(
					EventType.SNOWBALL_LEFT_GROUND, new SnowballEvent(e));
		}
	}

	@Override
	protected void end() {
	}

}
