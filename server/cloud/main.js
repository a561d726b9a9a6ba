// Installationcloud: called by Global.removeInstaller with this installation's objectId, the
// device's ANDROID_ID (stored on installations as UniqueId) and deviceType. It removes the other
// installations of the same device and answers how many it removed.
Parse.Cloud.define('Installationcloud', async (request) => {
  const { objectId, userId, deviceType } = request.params;
  const query = new Parse.Query(Parse.Installation);
  query.equalTo('UniqueId', userId);
  query.equalTo('deviceType', deviceType);
  query.notEqualTo('objectId', objectId);
  const others = await query.find({ useMasterKey: true });
  await Parse.Object.destroyAll(others, { useMasterKey: true });
  return others.length;
});
